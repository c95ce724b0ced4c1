package com.cytaza.android2.content.overlays.binding;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A binding that constructs {@code BindingsFactory} instances through its injectable constructor.
 */
public final class BindingsFactory$$InjectAdapter extends Binding<BindingsFactory> implements Provider<BindingsFactory> {

  /**
   * Creates a new binding to {@code BindingsFactory}.
   */
  public BindingsFactory$$InjectAdapter() {
    // Besides the two keys, true marks the binding as a singleton, matching @Singleton on the
    // class.
    super("com.cytaza.android2.content.overlays.binding.BindingsFactory", "members/com.cytaza.android2.content.overlays.binding.BindingsFactory", true, BindingsFactory.class);
  }

  /**
   * Returns a new instance of {@code BindingsFactory}.
   */
  @Override public BindingsFactory get() {
    // The class has no injected fields, so the constructor alone builds it.
    BindingsFactory result = new BindingsFactory();
    return result;
  }

}

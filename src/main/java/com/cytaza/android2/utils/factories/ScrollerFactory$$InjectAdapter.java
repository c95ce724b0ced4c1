/*
 * Dagger binding that supplies ScrollerFactory. The constructor registers the provider key, the
 * members key and the singleton flag, and get() builds the factory directly because it has nothing
 * to attach or inject.
 */
package com.cytaza.android2.utils.factories;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A {@link dagger.internal.Binding} generated for {@link
 * com.cytaza.android2.utils.factories.ScrollerFactory}.
 */
public final class ScrollerFactory$$InjectAdapter
    extends
    Binding<ScrollerFactory>
    implements javax.inject.Provider<ScrollerFactory> {

  public ScrollerFactory$$InjectAdapter() {
    super(
        "com.cytaza.android2.utils.factories.ScrollerFactory",
        "members/com.cytaza.android2.utils.factories.ScrollerFactory", true,
        ScrollerFactory.class);
  }

  @Override
  public ScrollerFactory get() {
    ScrollerFactory result = new ScrollerFactory();
    return result;
  }
}

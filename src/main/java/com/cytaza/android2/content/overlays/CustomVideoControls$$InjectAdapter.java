/*
 * A Dagger members injector for CustomVideoControls: attach looks up the SignalFactory binding by
 * key, getDependencies reports it as a members dependency, and injectMembers writes its value into
 * the control's field.
 */
package com.cytaza.android2.content.overlays;

import com.cytaza.android2.signal.SignalFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<CustomVideoControls>} implementation which satisfies
 * Dagger's required API, while avoiding reflection.
 */
public final class CustomVideoControls$$InjectAdapter
    extends Binding<CustomVideoControls>
    implements MembersInjector<CustomVideoControls> {
  private Binding<SignalFactory> _signalFactory;

  /** Creates a binding for Dagger. <b>Do not invoke directly.</b> */
  public CustomVideoControls$$InjectAdapter() {
    // The null provide key means this binding only injects the members of an existing instance and
    // never constructs one.
    super(null, "members/com.cytaza.android2.content.overlays.CustomVideoControls", false, CustomVideoControls.class);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.cytaza.android2.signal.SignalFactory", CustomVideoControls.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_signalFactory);
  }

  @Override
  public void injectMembers(CustomVideoControls object) {
    object._signalFactory = _signalFactory.get();
  }

}

/*
 * Dagger static injector that sets PreflightPublication's shared SignalFactory. attach resolves
 * the binding and inject stores it; this must happen before any instance runs init.
 */
package com.cytaza.android2.model.preflight;

import com.cytaza.android2.signal.SignalFactory;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

/**
 * A {@code StaticBinding} of a {@code PreflightPublication} which uses field injection.
 */
public final class PreflightPublication$$StaticInjection extends StaticInjection {
  private Binding<SignalFactory> _signalFactory;

  @Override public void attach(Linker linker) {
    // Requested on behalf of PreflightPublication through this class's loader.
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.cytaza.android2.signal.SignalFactory", PreflightPublication.class, PreflightPublication$$StaticInjection.class.getClassLoader());
  }

  @Override public void inject() {
    // A single shared factory that every instance uses to create its logo signal.
    PreflightPublication._signalFactory = _signalFactory.get();
  }

}

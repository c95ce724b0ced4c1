/*
 * Fills PreflightModel's static SignalFactory field. attach requests the binding by type name, and
 * inject must run after attach because it reads that binding into the static field the model's
 * constructor relies on.
 */
package com.cytaza.android2.preflightview;

import com.cytaza.android2.signal.SignalFactory;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

public final class PreflightModel$$StaticInjection extends StaticInjection {
  private Binding<SignalFactory> _signalFactory;

  @Override
  public void attach(Linker linker) {
    _signalFactory = (Binding<SignalFactory>)linker.requestBinding("com.cytaza.android2.signal.SignalFactory", PreflightModel.class, getClass().getClassLoader());
  }

  @Override
  public void inject() {
    PreflightModel._signalFactory = _signalFactory.get();
  }
}

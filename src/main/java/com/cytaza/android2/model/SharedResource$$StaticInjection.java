/*
 * Fills SharedResource's two static @Inject fields: attach resolves the SignalFactory and
 * PersistenceManager bindings, and inject copies their values into the static fields. inject must
 * run before any SharedResource is constructed, because every instance's field initializer calls
 * _signalFactory.createSignal(). It must also run before getDao, which uses _persistenceManager.
 */
package com.cytaza.android2.model;

import com.cytaza.android2.persistence.PersistenceManager;
import com.cytaza.android2.signal.SignalFactory;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

/**
 * A binding for public static methods with {@code @Inject} annotations.
 */
public final class SharedResource$$StaticInjection extends StaticInjection {
  private Binding<PersistenceManager> _persistenceManager;
  private Binding<SignalFactory> _signalFactory;

  @Override public void attach(Linker linker) {
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.cytaza.android2.signal.SignalFactory", SharedResource.class, getClass().getClassLoader());
    _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("com.cytaza.android2.persistence.PersistenceManager", SharedResource.class, getClass().getClassLoader());
  }

  @Override public void inject() {
    SharedResource._signalFactory = _signalFactory.get();
    SharedResource._persistenceManager = _persistenceManager.get();
  }
}

/*
 * Dagger static injector that resolves a PersistenceManager binding in attach and then, in inject,
 * writes it into MasterAccount's static field, which getDao relies on.
 */
package com.cytaza.android2.model.preflight;

import com.cytaza.android2.persistence.PersistenceManager;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

/**
 * A {@code StaticBinding} of a {@code MasterAccount} which uses field injection.
 */
public final class MasterAccount$$StaticInjection extends StaticInjection {
  private Binding<PersistenceManager> _persistenceManager;

  @Override public void attach(Linker linker) {
	// The binding is requested on behalf of MasterAccount, so linker errors name that class.
	_persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("com.cytaza.android2.persistence.PersistenceManager", MasterAccount.class, MasterAccount$$StaticInjection.class.getClassLoader());
  }

  @Override public void inject() {
    // Overwrites the shared static field, so this affects every MasterAccount.
    MasterAccount._persistenceManager = _persistenceManager.get();
  }

}

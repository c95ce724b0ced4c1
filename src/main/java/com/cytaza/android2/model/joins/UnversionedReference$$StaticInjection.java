/*
 * Fills the static PersistenceManager field of UnversionedReference. attach resolves the binding
 * by key and inject assigns its instance, so attach must run first; getDao needs this field set.
 */
package com.cytaza.android2.model.joins;

import com.cytaza.android2.persistence.PersistenceManager;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

public final class UnversionedReference$$StaticInjection extends StaticInjection {
  private Binding<PersistenceManager> _persistenceManager;

  @Override
  public void attach(Linker linker) {
    _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("com.cytaza.android2.persistence.PersistenceManager", UnversionedReference.class, getClass().getClassLoader());
  }

  @Override
  public void inject() {
    UnversionedReference._persistenceManager = _persistenceManager.get();
  }
}

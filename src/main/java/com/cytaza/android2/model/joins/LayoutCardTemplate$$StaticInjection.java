/*
 * Sets LayoutCardTemplate's static PersistenceManager, which its getDao uses to create the DAO.
 * attach must resolve the binding through the linker before inject copies its value into the
 * static field.
 */
package com.cytaza.android2.model.joins;

import com.cytaza.android2.persistence.PersistenceManager;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

public final class LayoutCardTemplate$$StaticInjection extends StaticInjection {

  private Binding<PersistenceManager> _persistenceManager;

  @Override
  public void attach(Linker linker) {
    _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("com.cytaza.android2.persistence.PersistenceManager", LayoutCardTemplate.class, getClass().getClassLoader());
  }

  @Override
  public void inject() {
    LayoutCardTemplate._persistenceManager = _persistenceManager.get();
  }
}

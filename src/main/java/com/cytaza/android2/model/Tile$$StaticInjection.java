/*
 * Sets Tile's static _persistenceManager from the Dagger graph: attach resolves the binding, and
 * inject copies its value. inject must run before Tile.getDao first creates the DAO.
 */
package com.cytaza.android2.model;

import com.cytaza.android2.persistence.PersistenceManager;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

/**
 * A binding for public static methods with {@code @Inject} annotations.
 */
public final class Tile$$StaticInjection extends StaticInjection {
  private Binding<PersistenceManager> _persistenceManager;

  @Override public void attach(Linker linker) {
    _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("com.cytaza.android2.persistence.PersistenceManager", Tile.class, getClass().getClassLoader());
  }

  @Override public void inject() {
    Tile._persistenceManager = _persistenceManager.get();
  }
}

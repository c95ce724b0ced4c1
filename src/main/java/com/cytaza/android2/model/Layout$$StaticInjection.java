/*
 * Fills Layout's static PersistenceManager field from the Dagger graph: attach resolves the
 * binding, and inject must run before Layout.getDao is first called.
 */
package com.cytaza.android2.model;

import com.cytaza.android2.persistence.PersistenceManager;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

public final class Layout$$StaticInjection extends StaticInjection {
    private Binding<PersistenceManager> _persistenceManager;

    @Override
    public void attach(Linker linker) {
        _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("com.cytaza.android2.persistence.PersistenceManager", Layout.class, getClass().getClassLoader());
    }

    @Override
    public void inject() {
        // Writes a static field, so every Layout shares this one instance.
        Layout._persistenceManager = _persistenceManager.get();
    }
}

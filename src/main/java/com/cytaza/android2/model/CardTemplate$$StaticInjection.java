/*
 * Fills the static CardTemplate._persistenceManager that getDao depends on. attach resolves the
 * binding and inject copies its value into the static field, so attach must run first.
 */
package com.cytaza.android2.model;

import com.cytaza.android2.persistence.PersistenceManager;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

public final class CardTemplate$$StaticInjection extends StaticInjection {
    private Binding<PersistenceManager> _persistenceManager;

    @Override
    public void attach(Linker linker) {
        _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("com.cytaza.android2.persistence.PersistenceManager", CardTemplate.class, getClass().getClassLoader());
    }

    @Override
    public void inject() {
       CardTemplate._persistenceManager = _persistenceManager.get();
    }
}

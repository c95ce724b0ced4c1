/*
 * Resolves the PersistenceManager binding in attach and, in inject, stores it in Collection's
 * static field, which Collection.getDao later reads. attach must run before inject.
 */
package com.cytaza.android2.model;

import com.cytaza.android2.persistence.PersistenceManager;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

/**
 * A binding from a generated factory to static fields on type {@code Collection}
 */
public final class Collection$$StaticInjection extends StaticInjection {
    private Binding<PersistenceManager> _persistenceManager;

    @Override
    public void attach(Linker linker) {
        _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("com.cytaza.android2.persistence.PersistenceManager", Collection.class, getClass().getClassLoader());
    }

    @Override public void inject() {
        // The value is shared by every Collection, and getDao reads it the first time it builds
        // the DAO.
        Collection._persistenceManager = _persistenceManager.get();
    }
}

/*
 * Puts the shared PersistenceManager into Entitlement: attach requests its binding from the
 * linker, and inject stores the provided instance in the static Entitlement._persistenceManager.
 * inject must run before Entitlement.getDao is first called, because getDao dereferences that
 * field to create the DAO.
 */
package com.cytaza.android2.entitlement;

import com.cytaza.android2.persistence.PersistenceManager;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

public final class Entitlement$$StaticInjection extends StaticInjection {

    private Binding<PersistenceManager> _persistenceManager;

    @Override
    public void attach(Linker linker) {
        _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("com.cytaza.android2.persistence.PersistenceManager", Entitlement.class, getClass().getClassLoader());
    }

    @Override
    public void inject() {
        Entitlement._persistenceManager = _persistenceManager.get();
    }

}

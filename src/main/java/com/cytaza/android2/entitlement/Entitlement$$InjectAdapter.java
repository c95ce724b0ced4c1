/*
 * Dagger binding that supplies Entitlement through its package-private no-arg constructor; false
 * marks it as not a singleton, and no members are injected because the only injected field is
 * static.
 */
package com.cytaza.android2.entitlement;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class Entitlement$$InjectAdapter extends Binding<Entitlement> implements Provider<Entitlement> {

    public Entitlement$$InjectAdapter() {
        super("com.cytaza.android2.entitlement.Entitlement", "members/com.cytaza.android2.entitlement.Entitlement", false, Entitlement.class);
    }

    @Override
    public Entitlement get() {
        Entitlement result = new Entitlement();
        return result;
    }

}

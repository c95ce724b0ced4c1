/*
 * Provides PersistenceUtils to Dagger as a singleton binding; it has no dependencies, so get just
 * calls the no-argument constructor and no attach step is needed.
 */
package com.cytaza.android2.operation;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class PersistenceUtils$$InjectAdapter extends Binding<PersistenceUtils> implements Provider<PersistenceUtils>
{
    public PersistenceUtils$$InjectAdapter()
    {
        super("com.cytaza.android2.operation.PersistenceUtils", "members/com.cytaza.android2.operation.PersistenceUtils", true, PersistenceUtils.class);
    }

    @Override
    public PersistenceUtils get()
    {
        PersistenceUtils result = new PersistenceUtils();
        return result;
    }
}

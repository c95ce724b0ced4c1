/*
 * Supplies Dagger with singleton OperationManager instances: attach looks up the
 * BackgroundExecutor binding, getDependencies reports it as a construction dependency, and get
 * builds the manager from that executor.
 */
package com.cytaza.android2.operation;

import com.cytaza.android2.utils.concurrent.BackgroundExecutor;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class OperationManager$$InjectAdapter extends Binding<OperationManager> implements Provider<OperationManager>
{
    private Binding<BackgroundExecutor> executor;

    public OperationManager$$InjectAdapter()
    {
        // These are the provide key and the members key, and true marks the binding as a
        // singleton.
        super("com.cytaza.android2.operation.OperationManager", "members/com.cytaza.android2.operation.OperationManager", true, OperationManager.class);
    }

    @Override
    public void attach(Linker linker)
    {
        executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.cytaza.android2.utils.concurrent.BackgroundExecutor", OperationManager.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
    {
        getBindings.add(executor);
    }

    @Override
    public OperationManager get()
    {
        // attach must run first, or executor is still null here.
        OperationManager result = new OperationManager(executor.get());
        return result;
    }
}

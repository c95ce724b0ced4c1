/*
 * Injects the entitlement and logging services into an existing RefreshEntitlementsOperation, then
 * hands the same object to Operation's member injector so the superclass fields are filled as
 * well. Dagger cannot construct this type through it: the provide key is null, and only the
 * members key is registered, not as a singleton.
 */
package com.cytaza.android2.operation;

import com.cytaza.android2.entitlement.EntitlementService;
import com.cytaza.android2.logging.LoggingService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class RefreshEntitlementsOperation$$InjectAdapter extends Binding<RefreshEntitlementsOperation> implements MembersInjector<RefreshEntitlementsOperation>
{
    private Binding<EntitlementService> _entitlementService;
    private Binding<LoggingService> _loggingService;
    private Binding<Operation>          supertype;

    public RefreshEntitlementsOperation$$InjectAdapter()
    {
        super(null, "members/com.cytaza.android2.operation.RefreshEntitlementsOperation", false, RefreshEntitlementsOperation.class);
    }

    @Override
    public void attach(Linker linker)
    {
        // attach resolves all three bindings by key; injectMembers dereferences them, so it must
        // not run before attach.
        _entitlementService = (Binding<EntitlementService>) linker.requestBinding("com.cytaza.android2.entitlement.EntitlementService", RefreshEntitlementsOperation.class, getClass().getClassLoader());
        _loggingService = (Binding<LoggingService>) linker.requestBinding("com.cytaza.android2.logging.LoggingService", RefreshEntitlementsOperation.class, getClass().getClassLoader());
        supertype = (Binding<Operation>) linker.requestBinding("members/com.cytaza.android2.operation.Operation", RefreshEntitlementsOperation.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
    {
        // All three are reported as member-injection dependencies and none as construction
        // dependencies, since no instance is built here.
        injectMembersBindings.add(_entitlementService);
        injectMembersBindings.add(_loggingService);
        injectMembersBindings.add(supertype);
    }

    @Override
    public void injectMembers(RefreshEntitlementsOperation object)
    {
        object._entitlementService = _entitlementService.get();
        object._loggingService = _loggingService.get();
        supertype.injectMembers(object);
    }
}

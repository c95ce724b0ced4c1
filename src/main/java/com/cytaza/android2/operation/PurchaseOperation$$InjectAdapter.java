/*
 * Fills the injected fields of a PurchaseOperation created elsewhere; it cannot construct one. It
 * sets the purchasing and entitlement services first, then the fields that Operation itself
 * declares for injection.
 */
package com.cytaza.android2.operation;

import com.cytaza.android2.entitlement.EntitlementService;
import com.cytaza.android2.purchasing.PurchasingService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class PurchaseOperation$$InjectAdapter extends Binding<PurchaseOperation> implements MembersInjector<PurchaseOperation>
{
    private Binding<PurchasingService>  _purchasingService;
    private Binding<EntitlementService> _entitlementService;
    private Binding<Operation>      supertype;

    public PurchaseOperation$$InjectAdapter()
    {
        // A null provide key means Dagger cannot build this type on request; only the members key
        // is registered, and false means it is not a singleton.
        super(null, "members/com.cytaza.android2.operation.PurchaseOperation", false, PurchaseOperation.class);
    }

    @Override
    public void attach(Linker linker)
    {
        _purchasingService = (Binding<PurchasingService>) linker.requestBinding("com.cytaza.android2.purchasing.PurchasingService", PurchaseOperation.class, getClass().getClassLoader());
        _entitlementService = (Binding<EntitlementService>) linker.requestBinding("com.cytaza.android2.entitlement.EntitlementService", PurchaseOperation.class, getClass().getClassLoader());
        // Requests Operation's own members binding by its members key, so the superclass's
        // injected fields are filled too.
        supertype = (Binding<Operation>) linker.requestBinding("members/com.cytaza.android2.operation.Operation", PurchaseOperation.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
    {
        injectMembersBindings.add(_purchasingService);
        injectMembersBindings.add(_entitlementService);
        injectMembersBindings.add(supertype);
    }

    @Override
    public void injectMembers(PurchaseOperation object)
    {
        // Subclass fields are set before delegating to the supertype injector, and both steps rely
        // on attach having run.
        object._purchasingService = _purchasingService.get();
        object._entitlementService = _entitlementService.get();
        supertype.injectMembers(object);
    }
}

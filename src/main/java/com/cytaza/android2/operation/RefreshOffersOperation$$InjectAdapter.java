/*
 * Dagger members-injection binding for RefreshOffersOperation. attach looks up the
 * EntitlementService binding and the members binding of Operation through the Linker, and
 * getDependencies reports both so the graph can be checked. injectMembers then sets the
 * entitlement field and passes the object up to the Operation binding. attach must run before
 * injectMembers, because both binding fields stay null until then.
 */
package com.cytaza.android2.operation;

import com.cytaza.android2.entitlement.EntitlementService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {RefreshOffersOperation}'s injected members.
 */
public final class RefreshOffersOperation$$InjectAdapter extends Binding<RefreshOffersOperation> implements MembersInjector<RefreshOffersOperation> {
  private Binding<EntitlementService> _entitlementService;
  private Binding<Operation> supertype;

  public RefreshOffersOperation$$InjectAdapter() {
    // The null provide key means this adapter never constructs instances. It only injects into
    // objects that callers build with the ContentElement constructor.
    super(null, "members/com.cytaza.android2.operation.RefreshOffersOperation",
        false, RefreshOffersOperation.class);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    _entitlementService = (Binding<EntitlementService>) linker.requestBinding(
        "com.cytaza.android2.entitlement.EntitlementService",
        RefreshOffersOperation.class, getClass().getClassLoader());
    // The two extra flags let the request succeed even if Operation declares no injected members
    // of its own.
    supertype = (Binding<Operation>) linker.requestBinding(
        "members/com.cytaza.android2.operation.Operation",
        RefreshOffersOperation.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings,
      Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_entitlementService);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(RefreshOffersOperation object) {
    object._entitlementService = _entitlementService.get();
    // The subclass field is set first, then the supertype binding fills whatever Operation itself
    // declares.
    supertype.injectMembers(object);
  }
}

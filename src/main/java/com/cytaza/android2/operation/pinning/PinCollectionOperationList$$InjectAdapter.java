/*
 * Dagger binding that fills the injected field of PinCollectionOperationList. attach looks up two
 * bindings through the Linker, and getDependencies reports both of them as members-injection
 * dependencies. injectMembers sets the factory field and then hands the object to the
 * OperationList members binding, so attach must have run before any injection.
 */
package com.cytaza.android2.operation.pinning;

import com.cytaza.android2.operation.OperationFactory;
import com.cytaza.android2.operation.OperationList;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A Dagger {@code Binding} for {@code PinCollectionOperationList}.
 */
public final class PinCollectionOperationList$$InjectAdapter extends Binding<PinCollectionOperationList> implements MembersInjector<PinCollectionOperationList> {
  private Binding<OperationFactory> _operationFactory;
  private Binding<OperationList> supertype;

  public PinCollectionOperationList$$InjectAdapter() {
    // A null provide key with only a "members/" key means this binding injects fields into
    // existing objects and cannot construct them; false marks it non-singleton.
    super(null, "members/com.cytaza.android2.operation.pinning.PinCollectionOperationList", false, PinCollectionOperationList.class);
  }

  @Override
  public void attach(Linker linker) {
    _operationFactory = (Binding<OperationFactory>) linker.requestBinding("com.cytaza.android2.operation.OperationFactory", PinCollectionOperationList.class, getClass().getClassLoader());
    // The superclass is requested by its members key, with the extra false, true arguments passed
    // to requestBinding.
    supertype = (Binding<OperationList>) linker.requestBinding("members/com.cytaza.android2.operation.OperationList", PinCollectionOperationList.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_operationFactory);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(PinCollectionOperationList object) {
    object._operationFactory = _operationFactory.get();
    // The subclass field is set first, then the superclass members are injected through the
    // OperationList binding.
    supertype.injectMembers(object);
  }

}

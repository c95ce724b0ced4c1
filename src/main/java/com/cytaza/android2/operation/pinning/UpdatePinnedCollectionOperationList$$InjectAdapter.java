/*
 * Dagger binding that fills the injected PinManager field of UpdatePinnedCollectionOperationList.
 * attach looks up the PinManager binding and the OperationList members binding, and
 * getDependencies reports both as members-injection dependencies. injectMembers sets the field and
 * then delegates to the OperationList binding, so attach must have run first.
 */
package com.cytaza.android2.operation.pinning;

import com.cytaza.android2.collectionview.pinning.PinManager;
import com.cytaza.android2.operation.OperationList;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A Dagger {@code Binding} for {@code UpdatePinnedCollectionOperationList}.
 */
public final class UpdatePinnedCollectionOperationList$$InjectAdapter extends Binding<UpdatePinnedCollectionOperationList> implements MembersInjector<UpdatePinnedCollectionOperationList> {
  private Binding<PinManager> _pinManager;
  private Binding<OperationList> supertype;

  public UpdatePinnedCollectionOperationList$$InjectAdapter() {
    // A null provide key means this binding only injects fields into an existing list and cannot
    // construct one.
    super(null, "members/com.cytaza.android2.operation.pinning.UpdatePinnedCollectionOperationList", false, UpdatePinnedCollectionOperationList.class);
  }

  @Override
  public void attach(Linker linker) {
    _pinManager = (Binding<PinManager>) linker.requestBinding("com.cytaza.android2.collectionview.pinning.PinManager", UpdatePinnedCollectionOperationList.class, getClass().getClassLoader());
    // Requested by its members key, so any injected members of OperationList are filled too.
    supertype = (Binding<OperationList>) linker.requestBinding("members/com.cytaza.android2.operation.OperationList", UpdatePinnedCollectionOperationList.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_pinManager);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(UpdatePinnedCollectionOperationList object) {
    object._pinManager = _pinManager.get();
    // The superclass is injected after the PinManager field is assigned.
    supertype.injectMembers(object);
  }

}

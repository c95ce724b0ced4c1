/*
 * Dagger binding that fills the injected PurgeManager field of UnpinCollectionOperation. attach
 * looks up the PurgeManager binding and the Operation members binding, and getDependencies reports
 * both. injectMembers sets the field and then delegates to the Operation binding, so attach must
 * have run first.
 */
package com.cytaza.android2.operation.pinning;

import com.cytaza.android2.operation.Operation;
import com.cytaza.android2.operation.purge.PurgeManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A Dagger {@code Binding} for {@code UnpinCollectionOperation}.
 */
public final class UnpinCollectionOperation$$InjectAdapter extends Binding<UnpinCollectionOperation> implements MembersInjector<UnpinCollectionOperation> {
  private Binding<PurgeManager> _purgeManager;
  private Binding<Operation> supertype;

  public UnpinCollectionOperation$$InjectAdapter() {
    // A null provide key means this binding can only inject fields into an existing
    // UnpinCollectionOperation and cannot construct one.
    super(null, "members/com.cytaza.android2.operation.pinning.UnpinCollectionOperation", false, UnpinCollectionOperation.class);
  }

  @Override
  public void attach(Linker linker) {
    _purgeManager = (Binding<PurgeManager>) linker.requestBinding("com.cytaza.android2.operation.purge.PurgeManager", UnpinCollectionOperation.class, getClass().getClassLoader());
    // Requested by the Operation members key, so the base class's own injected members are filled
    // as well.
    supertype = (Binding<Operation>) linker.requestBinding("members/com.cytaza.android2.operation.Operation", UnpinCollectionOperation.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_purgeManager);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(UnpinCollectionOperation object) {
    object._purgeManager = _purgeManager.get();
    // Runs after the PurgeManager field is set, so the subclass field is filled before the
    // superclass members.
    supertype.injectMembers(object);
  }

}

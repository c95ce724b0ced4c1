/*
 * Dagger members injector for CollectionRefreshOperation. It cannot build the object, only fill
 * the @Inject field of one that already exists. attach resolves the helper binding and the
 * superclass's members binding. getDependencies reports both so the graph can be validated.
 * injectMembers sets the helper and then hands the object to the EntityRefreshOperation injector,
 * which fills the inherited fields.
 */
package com.cytaza.android2.operation.refresh;

import com.cytaza.android2.operation.helpers.CollectionDependencyHelper;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class CollectionRefreshOperation$$InjectAdapter extends Binding<CollectionRefreshOperation> implements MembersInjector<CollectionRefreshOperation> {
  private Binding<CollectionDependencyHelper> _helper;
  private Binding<EntityRefreshOperation> supertype;

  public CollectionRefreshOperation$$InjectAdapter() {
    // The null provide key means this binding only injects members and never constructs the
    // object. That fits, because the constructor needs a Collection argument. The last argument
    // records which class requires the binding.
    super(null, "members/com.cytaza.android2.operation.refresh.CollectionRefreshOperation", false, CollectionRefreshOperation.class);
  }

  @Override
  public void attach(Linker linker) {
    _helper = (Binding<CollectionDependencyHelper>) linker.requestBinding("com.cytaza.android2.operation.helpers.CollectionDependencyHelper", CollectionRefreshOperation.class, getClass().getClassLoader());
    // The "members/" key asks for the superclass's field injector, not a way to construct an
    // EntityRefreshOperation.
    supertype = (Binding<EntityRefreshOperation>) linker.requestBinding("members/com.cytaza.android2.operation.refresh.EntityRefreshOperation", CollectionRefreshOperation.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_helper);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(CollectionRefreshOperation object) {
    object._helper = _helper.get();
    // The subclass's own field is set first, and then the superclass injector fills the inherited
    // fields.
    supertype.injectMembers(object);
  }

}

/*
 * Dagger members injector for LayoutRefreshOperation. It only fills fields on an object that
 * already exists. attach resolves the entity factory, the background executor and the
 * EntityRefreshOperation members binding. getDependencies reports all three. injectMembers sets
 * the subclass fields first and then delegates so the inherited fields are filled as well.
 */
package com.cytaza.android2.operation.refresh;

import com.cytaza.android2.model.factory.EntityFactory;
import com.cytaza.android2.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class LayoutRefreshOperation$$InjectAdapter extends Binding<LayoutRefreshOperation> implements MembersInjector<LayoutRefreshOperation> {
  private Binding<EntityFactory> _entityFactory;
  private Binding<BackgroundExecutor> _executor;
  private Binding<EntityRefreshOperation> supertype;

  public LayoutRefreshOperation$$InjectAdapter() {
    // There is no provide key, because the constructor takes a Layout and this binding only
    // injects members.
    super(null, "members/com.cytaza.android2.operation.refresh.LayoutRefreshOperation", false, LayoutRefreshOperation.class);
  }

  @Override
  public void attach(Linker linker) {
    _entityFactory = (Binding<EntityFactory>) linker.requestBinding("com.cytaza.android2.model.factory.EntityFactory", LayoutRefreshOperation.class, getClass().getClassLoader());
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.cytaza.android2.utils.concurrent.BackgroundExecutor", LayoutRefreshOperation.class, getClass().getClassLoader());
    supertype = (Binding<EntityRefreshOperation>) linker.requestBinding("members/com.cytaza.android2.operation.refresh.EntityRefreshOperation", LayoutRefreshOperation.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_entityFactory);
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(LayoutRefreshOperation object) {
    // This assigns the _entityFactory declared on LayoutRefreshOperation, which hides the
    // same-named field in EntityRefreshOperation. The supertype injector fills the inherited one
    // separately.
    object._entityFactory = _entityFactory.get();
    object._executor = _executor.get();
    // The superclass chain is filled after the subclass's own fields.
    supertype.injectMembers(object);
  }

}

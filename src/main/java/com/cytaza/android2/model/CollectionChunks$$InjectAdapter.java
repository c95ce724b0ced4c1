/*
 * Fills the four injected instance fields of a CollectionChunks object through the Dagger binding
 * API. attach must run first: it asks the linker for one binding per dependency type.
 * getDependencies reports those bindings so the linker resolves them. injectMembers then writes
 * each binding's instance into the matching package-private field.
 */
package com.cytaza.android2.model;

import com.cytaza.android2.model.factory.EntityFactory;
import com.cytaza.android2.operation.helpers.CollectionDependencyHelper;
import com.cytaza.android2.utils.DatabaseUtils;
import com.cytaza.android2.utils.ExceptionUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Injects the members of {@code com.cytaza.android2.model.CollectionChunks}.
 */
public final class CollectionChunks$$InjectAdapter extends Binding<CollectionChunks>
    implements MembersInjector<CollectionChunks> {
/**
 * Bindings of the fields to be injected.
 */
private Binding<EntityFactory> _entityFactory;
private Binding<DatabaseUtils> _databaseUtils;
private Binding<ExceptionUtils> _exceptionUtils;
private Binding<CollectionDependencyHelper> _helper;

public CollectionChunks$$InjectAdapter() {
  // A null provide key with only a members key means this binding injects into existing
  // CollectionChunks objects and never constructs one; it is not a singleton.
  super(null, "members/com.cytaza.android2.model.CollectionChunks", false, CollectionChunks.class);
}

/**
 * Links to the injectable fields and their dependencies;
 */
@Override
public void attach(Linker linker) {
  // Each dependency is looked up by its fully qualified class name, with CollectionChunks recorded
  // as the class that requires it.
  _entityFactory = (Binding<EntityFactory>)linker.requestBinding("com.cytaza.android2.model.factory.EntityFactory", CollectionChunks.class, getClass().getClassLoader());
  _databaseUtils = (Binding<DatabaseUtils>)linker.requestBinding("com.cytaza.android2.utils.DatabaseUtils", CollectionChunks.class, getClass().getClassLoader());
  _exceptionUtils = (Binding<ExceptionUtils>)linker.requestBinding("com.cytaza.android2.utils.ExceptionUtils", CollectionChunks.class, getClass().getClassLoader());
  _helper = (Binding<CollectionDependencyHelper>)linker.requestBinding("com.cytaza.android2.operation.helpers.CollectionDependencyHelper", CollectionChunks.class, getClass().getClassLoader());
}

@Override
public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
  // All four go in as members-injection dependencies and none into getBindings, since this binding
  // only fills fields.
  injectMembersBindings.add(_entityFactory);
  injectMembersBindings.add(_databaseUtils);
  injectMembersBindings.add(_exceptionUtils);
  injectMembersBindings.add(_helper);
}

@Override
public void injectMembers(CollectionChunks object) {
  object._entityFactory = _entityFactory.get();
  object._databaseUtils = _databaseUtils.get();
  object._exceptionUtils = _exceptionUtils.get();
  object._helper = _helper.get();
}

}

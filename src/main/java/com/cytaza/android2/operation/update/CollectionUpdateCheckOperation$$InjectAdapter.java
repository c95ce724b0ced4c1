/*
 * Injects the members of CollectionUpdateCheckOperation through the object graph. attach asks the
 * Linker for the CollectionDependencyHelper binding and for the members binding of
 * EntityUpdateCheckOperation. getDependencies reports both bindings. injectMembers fills the
 * helper field and then passes the object to the supertype binding, which fills the inherited
 * fields. attach must run before injectMembers, because both bindings are null until it does.
 */
package com.cytaza.android2.operation.update;

import com.cytaza.android2.operation.helpers.CollectionDependencyHelper;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code dagger.internal.Binding} that injects the members of
 * {@link com.cytaza.android2.operation.update.CollectionUpdateCheckOperation}.
 * 
 * You should not include this file in your project.
 * 
 * @see dagger.ObjectGraph
 */
public final class CollectionUpdateCheckOperation$$InjectAdapter
    extends
    Binding<CollectionUpdateCheckOperation>
    implements
    MembersInjector<CollectionUpdateCheckOperation> {
  /**
   * The provide key is null and only a members key is given, so this binding injects fields into
   * existing instances and never constructs one; false marks it as not a singleton.
   */
  public CollectionUpdateCheckOperation$$InjectAdapter() {
    super(
        null,
        "members/com.cytaza.android2.operation.update.CollectionUpdateCheckOperation",
        false, CollectionUpdateCheckOperation.class);
  }

  private Binding<CollectionDependencyHelper> _helper;
  private Binding<EntityUpdateCheckOperation> supertype;

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _helper =
        (Binding<CollectionDependencyHelper>) linker
            .requestBinding(
                "com.cytaza.android2.operation.helpers.CollectionDependencyHelper",
                CollectionUpdateCheckOperation.class,
                getClass().getClassLoader());
    // This asks for the members-only key of the superclass, so the fields declared there are
    // injected by that class's own adapter rather than here.
    supertype =
        (Binding<EntityUpdateCheckOperation>) linker
            .requestBinding(
                "members/com.cytaza.android2.operation.update.EntityUpdateCheckOperation",
                CollectionUpdateCheckOperation.class,
                getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings,
      Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_helper);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(CollectionUpdateCheckOperation object) {
    // This fills only the field declared in this class; the superclass adapter then fills
    // _httpUtils, _entityFactory and the other inherited fields.
    object._helper = _helper.get();
    supertype.injectMembers(object);
  }

}

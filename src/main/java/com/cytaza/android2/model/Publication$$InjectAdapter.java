/*
 * Builds Publication instances through Dagger and fills in their injected fields. attach looks up
 * bindings for the parser, the entity factory and the members-only binding of the Entity
 * superclass. get constructs a Publication with its package-level no-arg constructor and then runs
 * injectMembers, which sets the two instance fields and hands the object to the superclass
 * binding. attach must run before get or injectMembers, because the binding fields stay null until
 * then.
 */
package com.cytaza.android2.model;

import com.cytaza.android2.model.factory.EntityFactory;
import com.cytaza.android2.utils.EntityDeliveryServiceParser;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<Publication>} implementation which satisfies JIT bindings
 * for both {@link Provider} and members injection.
 */
public final class Publication$$InjectAdapter extends Binding<Publication>
    implements MembersInjector<Publication>, Provider<Publication> {
  private Binding<EntityDeliveryServiceParser> _entityParser;
  private Binding<EntityFactory> _entityFactory;
  private Binding<Entity> supertype;

  public Publication$$InjectAdapter() {
    // The first key is used for provisioning and the second, with the "members/" prefix, for
    // members injection; false marks the binding as not a singleton.
    super("com.cytaza.android2.model.Publication", "members/com.cytaza.android2.model.Publication", false, Publication.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")@Override
  public void attach(Linker linker) {
    _entityParser = (Binding<EntityDeliveryServiceParser>) linker.requestBinding("com.cytaza.android2.utils.EntityDeliveryServiceParser", Publication.class, getClass().getClassLoader());
    _entityFactory = (Binding<EntityFactory>) linker.requestBinding("com.cytaza.android2.model.factory.EntityFactory", Publication.class, getClass().getClassLoader());
    // The trailing arguments request the Entity binding as a library binding that need not declare
    // injections, so it only injects Entity's own fields.
    supertype = (Binding<Entity>) linker.requestBinding("members/com.cytaza.android2.model.Entity", Publication.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All three go into the members-injection set and none into the get set, because get itself
    // needs no constructor arguments.
    injectMembersBindings.add(_entityParser);
    injectMembersBindings.add(_entityFactory);
    injectMembersBindings.add(supertype);
  }

  @Override
  public Publication get() {
    Publication result = new Publication();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(Publication object) {
    object._entityParser = _entityParser.get();
    object._entityFactory = _entityFactory.get();
    // Superclass fields are injected last, after the Publication fields.
    supertype.injectMembers(object);
  }
}

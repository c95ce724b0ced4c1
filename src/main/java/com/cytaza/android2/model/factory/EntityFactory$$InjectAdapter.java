package com.cytaza.android2.model.factory;

import com.cytaza.android2.configuration.SettingsService;

import dagger.MembersInjector;
import dagger.ObjectGraph;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding that provides EntityFactory instances and injects their members.
 */
public final  class EntityFactory$$InjectAdapter extends Binding<EntityFactory> implements MembersInjector<EntityFactory>, Provider<EntityFactory> {
  /**
   * Bindings for the two field-injected members; they are set in attach and are null until then.
   */
  private Binding<ObjectGraph> _applicationGraph;
  private Binding<SettingsService> _settingsService;

  public EntityFactory$$InjectAdapter() {
    // The boolean marks the binding as singleton, matching @Singleton on EntityFactory.
    super("com.cytaza.android2.model.factory.EntityFactory", "members/com.cytaza.android2.model.factory.EntityFactory", true, EntityFactory.class);
  }

  /**
   * Links this binding to its dependencies.
   */
  @Override
  public void attach(Linker linker) {
    // Resolved through the linker before get or injectMembers can be used.
    _applicationGraph = (Binding<ObjectGraph>) linker.requestBinding("dagger.ObjectGraph", EntityFactory.class, getClass().getClassLoader());
    _settingsService = (Binding<SettingsService>) linker.requestBinding("com.cytaza.android2.configuration.SettingsService", EntityFactory.class, getClass().getClassLoader());
  }

  /**
   * Adds this binding's dependencies to the given set.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both go to the member set because EntityFactory takes them as fields, not constructor
    // arguments.
    injectMembersBindings.add(_applicationGraph);
    injectMembersBindings.add(_settingsService);
  }

  /**
   * Returns a fully injected instance of EntityFactory.
   */
  @Override
  public EntityFactory get() {
    // Constructs first, then fills fields, so the constructor cannot use them.
    EntityFactory result = new EntityFactory();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any members of object necessary to fulfill its dependencies.
   */
  @Override
  public void injectMembers(EntityFactory object) {
    object._applicationGraph = _applicationGraph.get();
    object._settingsService = _settingsService.get();
  }

}

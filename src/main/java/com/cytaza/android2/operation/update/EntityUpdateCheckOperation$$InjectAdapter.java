/*
 * Injects the members of EntityUpdateCheckOperation through the object graph. attach resolves
 * bindings for HttpUtils, SettingsService, EntityFactory and VersionedEntityMimeTypes, plus the
 * members binding of Operation. getDependencies reports all five as members-injection
 * dependencies. injectMembers copies each resolved instance into the matching package-visible
 * field and then delegates to the Operation binding. Subclass adapters, such as the one for
 * CollectionUpdateCheckOperation, reach this adapter through their own supertype binding.
 */
package com.cytaza.android2.operation.update;

import com.cytaza.android2.configuration.SettingsService;
import com.cytaza.android2.model.factory.EntityFactory;
import com.cytaza.android2.operation.Operation;
import com.cytaza.android2.operation.VersionedEntityMimeTypes;
import com.cytaza.android2.utils.HttpUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code dagger.internal.Binding} that injects the members of
 * {@link com.cytaza.android2.operation.update.EntityUpdateCheckOperation}.
 * 
 * You should not include this file in your project.
 * 
 * @see dagger.ObjectGraph
 */
public final class EntityUpdateCheckOperation$$InjectAdapter
    extends
    Binding<EntityUpdateCheckOperation>
    implements
    MembersInjector<EntityUpdateCheckOperation> {
  public EntityUpdateCheckOperation$$InjectAdapter() {
    // With a null provide key, this binding only injects fields into instances created elsewhere;
    // false marks it as not a singleton.
    super(
        null,
        "members/com.cytaza.android2.operation.update.EntityUpdateCheckOperation",
        false, EntityUpdateCheckOperation.class);
  }

  /**
   * These bindings are null until attach runs, so calling injectMembers before linking would fail
   * on the first get.
   */
  private Binding<HttpUtils> _httpUtils;
  private Binding<SettingsService> _settingsService;
  private Binding<EntityFactory> _entityFactory;
  private Binding<VersionedEntityMimeTypes> _versionedMimeTypes;
  private Binding<Operation> supertype;

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _httpUtils =
        (Binding<HttpUtils>) linker.requestBinding(
            "com.cytaza.android2.utils.HttpUtils",
            EntityUpdateCheckOperation.class, getClass().getClassLoader());
    _settingsService =
        (Binding<SettingsService>) linker.requestBinding(
            "com.cytaza.android2.configuration.SettingsService",
            EntityUpdateCheckOperation.class, getClass().getClassLoader());
    _entityFactory =
        (Binding<EntityFactory>) linker.requestBinding(
            "com.cytaza.android2.model.factory.EntityFactory",
            EntityUpdateCheckOperation.class, getClass().getClassLoader());
    _versionedMimeTypes =
        (Binding<VersionedEntityMimeTypes>) linker
            .requestBinding(
                "com.cytaza.android2.operation.VersionedEntityMimeTypes",
                EntityUpdateCheckOperation.class,
                getClass().getClassLoader());
    // This requests the members key of Operation so that its injected fields are filled by that
    // class's adapter after this one's.
    supertype =
        (Binding<Operation>) linker.requestBinding(
            "members/com.cytaza.android2.operation.Operation",
            EntityUpdateCheckOperation.class, getClass().getClassLoader(),
            false, true);
  }

  /**
   * Nothing goes into getBindings, since this binding never constructs an object and needs nothing
   * for that.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings,
      Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_httpUtils);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_entityFactory);
    injectMembersBindings.add(_versionedMimeTypes);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(EntityUpdateCheckOperation object) {
    // Each get returns whatever instance the resolved binding provides; the fields are assigned
    // directly, which is possible because they are package-visible.
    object._httpUtils = _httpUtils.get();
    object._settingsService = _settingsService.get();
    object._entityFactory = _entityFactory.get();
    object._versionedMimeTypes = _versionedMimeTypes.get();
    supertype.injectMembers(object);
  }

}

/*
 * Dagger members injector for EntityRefreshOperation. It fills that class's five @Inject fields on
 * an object that already exists. attach looks up one binding per field, plus the members binding
 * of the Operation superclass. getDependencies lists them all for graph validation. injectMembers
 * copies the value of each field binding into the target and then delegates to the Operation
 * injector, so fields up the hierarchy are filled too.
 */
package com.cytaza.android2.operation.refresh;

import com.cytaza.android2.configuration.SettingsService;
import com.cytaza.android2.logging.LoggingService;
import com.cytaza.android2.model.factory.EntityFactory;
import com.cytaza.android2.operation.Operation;
import com.cytaza.android2.operation.VersionedEntityMimeTypes;
import com.cytaza.android2.utils.HttpUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class EntityRefreshOperation$$InjectAdapter extends Binding<EntityRefreshOperation> implements MembersInjector<EntityRefreshOperation> {
  private Binding<HttpUtils> _httpUtils;
  private Binding<SettingsService> _settingsService;
  private Binding<EntityFactory> _entityFactory;
  private Binding<LoggingService> _loggingService;
  private Binding<VersionedEntityMimeTypes> _versionedMimeTypes;
  private Binding<Operation> supertype;

  public EntityRefreshOperation$$InjectAdapter() {
    // There is no provide key, so this binding can only inject members. The constructor takes an
    // Entity, which the graph cannot supply.
    super(null, "members/com.cytaza.android2.operation.refresh.EntityRefreshOperation", false, EntityRefreshOperation.class);
  }

  @Override
  public void attach(Linker linker) {
    // Plain keys (fully qualified class names) ask for providers of instances. The "members/" key
    // further down asks for a field injector instead.
    _httpUtils = (Binding<HttpUtils>) linker.requestBinding("com.cytaza.android2.utils.HttpUtils", EntityRefreshOperation.class, getClass().getClassLoader());
    _settingsService = (Binding<SettingsService>) linker.requestBinding("com.cytaza.android2.configuration.SettingsService", EntityRefreshOperation.class, getClass().getClassLoader());
    _entityFactory = (Binding<EntityFactory>) linker.requestBinding("com.cytaza.android2.model.factory.EntityFactory", EntityRefreshOperation.class, getClass().getClassLoader());
    _loggingService = (Binding<LoggingService>) linker.requestBinding("com.cytaza.android2.logging.LoggingService", EntityRefreshOperation.class, getClass().getClassLoader());
    _versionedMimeTypes = (Binding<VersionedEntityMimeTypes>) linker.requestBinding("com.cytaza.android2.operation.VersionedEntityMimeTypes", EntityRefreshOperation.class, getClass().getClassLoader());
    supertype = (Binding<Operation>) linker.requestBinding("members/com.cytaza.android2.operation.Operation", EntityRefreshOperation.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All six are members-injection dependencies. Nothing goes into getBindings, because this
    // binding never constructs an instance.
    injectMembersBindings.add(_httpUtils);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_entityFactory);
    injectMembersBindings.add(_loggingService);
    injectMembersBindings.add(_versionedMimeTypes);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(EntityRefreshOperation object) {
    // Every get() call asks its binding for a value at injection time, so the values depend on how
    // each type is scoped in the graph.
    object._httpUtils = _httpUtils.get();
    object._settingsService = _settingsService.get();
    object._entityFactory = _entityFactory.get();
    object._loggingService = _loggingService.get();
    object._versionedMimeTypes = _versionedMimeTypes.get();
    // The Operation superclass's fields are filled last, after this class's own fields.
    supertype.injectMembers(object);
  }

}

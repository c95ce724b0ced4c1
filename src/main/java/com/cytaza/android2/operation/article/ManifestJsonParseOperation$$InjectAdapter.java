package com.cytaza.android2.operation.article;

import com.cytaza.android2.configuration.SettingsService;
import com.cytaza.android2.model.factory.EntityFactory;
import com.cytaza.android2.operation.Operation;
import com.cytaza.android2.operation.purge.PurgeManager;
import com.cytaza.android2.utils.HttpUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class ManifestJsonParseOperation$$InjectAdapter extends Binding<ManifestJsonParseOperation> implements MembersInjector<ManifestJsonParseOperation>
{
  private Binding<HttpUtils> _httpUtils;
  private Binding<SettingsService> _settingsService;
  private Binding<EntityFactory> _entityFactory;
  private Binding<PurgeManager> _purgeManager;
  private Binding<Operation> supertype;


  /**
   * Creates the binding.
   */
  public ManifestJsonParseOperation$$InjectAdapter() {
    // The null provide key means this binding never constructs instances. It only injects members,
    // and it is not a singleton.
    super(null, "members/com.cytaza.android2.operation.article.ManifestJsonParseOperation", false, ManifestJsonParseOperation.class);
  }

  /**
   * Used internally to obtain bindings. Note that this method must be
   * public, though it is an implementation detail.
   *
   * @param linker the linker used for this injector.
   */
  @Override public void attach(Linker linker) {
    // These keys are fully qualified class names and must match what the modules provide, or
    // linking fails.
    _httpUtils = (Binding<HttpUtils>) linker.requestBinding("com.cytaza.android2.utils.HttpUtils", ManifestJsonParseOperation.class, getClass().getClassLoader());
    _settingsService = (Binding<SettingsService>) linker.requestBinding("com.cytaza.android2.configuration.SettingsService", ManifestJsonParseOperation.class, getClass().getClassLoader());
    _entityFactory = (Binding<EntityFactory>) linker.requestBinding("com.cytaza.android2.model.factory.EntityFactory", ManifestJsonParseOperation.class, getClass().getClassLoader());
    _purgeManager = (Binding<PurgeManager>) linker.requestBinding("com.cytaza.android2.operation.purge.PurgeManager", ManifestJsonParseOperation.class, getClass().getClassLoader());
    supertype = (Binding<Operation>) linker.requestBinding("members/com.cytaza.android2.operation.Operation", ManifestJsonParseOperation.class, getClass().getClassLoader(), false, true);
  }

 /**
   * Used internally to obtain dependencies. Note that this method must
   * be public, though it is an implementation detail.
   *
   * @param getBindings set of dependencies to provision.
   * @param injectMembersBindings set of dependencies to inject.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Everything goes into the members set because none of these dependencies is used for
    // construction.
    injectMembersBindings.add(_httpUtils);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_entityFactory);
    injectMembersBindings.add(_purgeManager);
    injectMembersBindings.add(supertype);
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * satisfying its dependencies.
   *
   * @param object the fully-initialized object to inject.
   */
  @Override public void injectMembers(ManifestJsonParseOperation object) {
    // This assigns the fields directly, so they must stay non-private and in this package.
    object._httpUtils = _httpUtils.get();
    object._settingsService = _settingsService.get();
    object._entityFactory = _entityFactory.get();
    object._purgeManager = _purgeManager.get();
    // The Operation superclass fields are injected after this class's own fields.
    supertype.injectMembers(object);
  }

}

/*
 * Lets the dependency graph create and fill in PreflightModel. attach looks up a binding for each
 * of the six injected collaborators, and getDependencies reports them so the linker can resolve
 * them. injectMembers copies each binding's value into the matching package-private field, and get
 * creates a model and then runs injectMembers on it. attach has to run before get or
 * injectMembers, because every binding field stays null until then.
 */
package com.cytaza.android2.preflightview;

import com.cytaza.android2.configuration.SettingsService;
import com.cytaza.android2.model.factory.EntityFactory;
import com.cytaza.android2.persistence.PersistenceManager;
import com.cytaza.android2.utils.AmasParser;
import com.cytaza.android2.utils.HttpUtils;
import com.cytaza.android2.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class PreflightModel$$InjectAdapter extends Binding<PreflightModel> implements MembersInjector<PreflightModel>, Provider<PreflightModel> {
  private Binding<BackgroundExecutor> _executor;
  private Binding<HttpUtils> _httpUtils;
  private Binding<AmasParser> _amasParser;
  private Binding<SettingsService> _settingsService;
  private Binding<EntityFactory> _entityFactory;
  private Binding<PersistenceManager> _persistenceManager;

  public PreflightModel$$InjectAdapter() {
    // The first key serves get() and the "members/" key serves injectMembers(). true marks the
    // binding as a singleton, which matches the @Singleton annotation on the model, and
    // PreflightModel.class is recorded as the class that requires it.
    super("com.cytaza.android2.preflightview.PreflightModel", "members/com.cytaza.android2.preflightview.PreflightModel", true, PreflightModel.class);
  }

  @Override
  public void attach(Linker linker) {
    // Each key is the fully qualified type name, resolved through this adapter's class loader. The
    // casts are unchecked, so the declared type of the field is not verified at this point.
    _executor = (Binding<BackgroundExecutor>)linker.requestBinding("com.cytaza.android2.utils.concurrent.BackgroundExecutor", PreflightModel.class, getClass().getClassLoader());
    _httpUtils = (Binding<HttpUtils>)linker.requestBinding("com.cytaza.android2.utils.HttpUtils", PreflightModel.class, getClass().getClassLoader());
    _amasParser = (Binding<AmasParser>)linker.requestBinding("com.cytaza.android2.utils.AmasParser", PreflightModel.class, getClass().getClassLoader());
    _settingsService = (Binding<SettingsService>)linker.requestBinding("com.cytaza.android2.configuration.SettingsService", PreflightModel.class, getClass().getClassLoader());
    _entityFactory = (Binding<EntityFactory>)linker.requestBinding("com.cytaza.android2.model.factory.EntityFactory", PreflightModel.class, getClass().getClassLoader());
    _persistenceManager = (Binding<PersistenceManager>)linker.requestBinding("com.cytaza.android2.persistence.PersistenceManager", PreflightModel.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All six bindings go into the members-injection set and none go into getBindings. The model
    // is built with its no-argument constructor, and only its fields are injected.
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_httpUtils);
    injectMembersBindings.add(_amasParser);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_entityFactory);
    injectMembersBindings.add(_persistenceManager);
  }

  @Override
  public PreflightModel get() {
    PreflightModel result = new PreflightModel();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(PreflightModel object) {
    // Each get() is called at injection time, so the model receives whatever instance its binding
    // hands out at that moment.
    object._executor = _executor.get();
    object._httpUtils = _httpUtils.get();
    object._amasParser = _amasParser.get();
    object._settingsService = _settingsService.get();
    object._entityFactory = _entityFactory.get();
    object._persistenceManager = _persistenceManager.get();
  }
}

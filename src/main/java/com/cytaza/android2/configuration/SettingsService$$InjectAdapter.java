/*
 * Supplies SettingsService instances to the Dagger 1 object graph. The linker first calls attach,
 * which looks up a binding for each of the seven constructor dependencies by its fully qualified
 * class-name key. getDependencies then reports those same bindings so the graph can link them. get
 * resolves each binding and calls the injecting constructor. get relies on attach having run
 * first, because every binding field starts out null.
 */
package com.cytaza.android2.configuration;

import com.cytaza.android2.utils.BackdoorUtils;
import com.cytaza.android2.utils.HttpUtils;
import com.cytaza.android2.utils.NetworkUtils;
import com.cytaza.android2.utils.PreferencesService;
import com.cytaza.android2.utils.concurrent.BackgroundExecutor;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * This code is generated using dagger's tooling.
 */
public final class SettingsService$$InjectAdapter extends Binding<SettingsService> implements Provider<SettingsService> {
  /**
   * Each field holds the binding for one constructor parameter. attach fills them, and get reads
   * them in the constructor's parameter order.
   */
  private Binding<LocalSettingsReader> localSettingsReader ;
  private Binding<BackgroundExecutor> backgroundExecutor;
  private Binding<NetworkUtils> networkUtils;
  private Binding<BackdoorUtils> backdoorUtils;
  private Binding<ConfigurationService> configurationService;
  private Binding<HttpUtils> httpUtils;
  private Binding<PreferencesService> preferencesService;

  public SettingsService$$InjectAdapter() {
    // Registers the provider key and the members-injection key for SettingsService. The true flag
    // marks the binding as a singleton, so the graph keeps one instance, matching the @Singleton
    // on the class.
    super("com.cytaza.android2.configuration.SettingsService", "members/com.cytaza.android2.configuration.SettingsService", true, SettingsService.class);
  }

  @Override
  public void attach(Linker linker) {
    // Each request names SettingsService.class as the requester and uses this adapter's class
    // loader. The unchecked casts hold only while each key names the same type as its field.
    localSettingsReader = (Binding<LocalSettingsReader>) linker.requestBinding("com.cytaza.android2.configuration.LocalSettingsReader", SettingsService.class, getClass().getClassLoader());
    backgroundExecutor = (Binding<BackgroundExecutor>) linker.requestBinding("com.cytaza.android2.utils.concurrent.BackgroundExecutor", SettingsService.class, getClass().getClassLoader());
    networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.cytaza.android2.utils.NetworkUtils", SettingsService.class, getClass().getClassLoader());
    backdoorUtils = (Binding<BackdoorUtils>) linker.requestBinding("com.cytaza.android2.utils.BackdoorUtils", SettingsService.class, getClass().getClassLoader());
    configurationService = (Binding<ConfigurationService>) linker.requestBinding("com.cytaza.android2.configuration.ConfigurationService", SettingsService.class, getClass().getClassLoader());
    httpUtils = (Binding<HttpUtils>) linker.requestBinding("com.cytaza.android2.utils.HttpUtils", SettingsService.class, getClass().getClassLoader());
    preferencesService = (Binding<PreferencesService>) linker.requestBinding("com.cytaza.android2.utils.PreferencesService", SettingsService.class, getClass().getClassLoader());

  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All seven are constructor arguments, so they go into getBindings. injectMembersBindings
    // stays empty because SettingsService declares no @Inject fields or methods.
    getBindings.add(localSettingsReader);
    getBindings.add(backgroundExecutor);
    getBindings.add(networkUtils);
    getBindings.add(backdoorUtils);
    getBindings.add(configurationService);
    getBindings.add(httpUtils);
    getBindings.add(preferencesService);
  }

  @Override
  public SettingsService get() {
    // The arguments must follow the constructor's parameter order, or the call either fails to
    // compile or passes the wrong dependency.
    SettingsService result = new SettingsService(localSettingsReader.get(), backgroundExecutor.get(), networkUtils.get(), backdoorUtils.get(), configurationService.get(), httpUtils.get(),preferencesService.get());
    return result;
  }
}

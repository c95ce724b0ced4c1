/*
 * Fills the four static fields of CollectionChunks. attach asks the linker for a binding per
 * dependency type by class name, and inject then copies each binding's instance into the
 * class-wide field, so one assignment serves every instance, including deserialized ones.
 */
package com.cytaza.android2.model;

import com.cytaza.android2.configuration.SettingsService;
import com.cytaza.android2.signal.SignalFactory;
import com.cytaza.android2.utils.EntityDeliveryServiceParser;
import com.cytaza.android2.utils.HttpUtils;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

public final class CollectionChunks$$StaticInjection extends StaticInjection {
  private Binding<HttpUtils> _httpUtils;
  private Binding<SettingsService> _settingsService;
  private Binding<EntityDeliveryServiceParser> _entityParser;
  private Binding<SignalFactory> _signalFactory;

  @Override
  public void attach(Linker linker) {
    _httpUtils = (Binding<HttpUtils>) linker.requestBinding(
        "com.cytaza.android2.utils.HttpUtils", CollectionChunks.class,
        getClass().getClassLoader());
    _settingsService = (Binding<SettingsService>) linker.requestBinding(
        "com.cytaza.android2.configuration.SettingsService",
        CollectionChunks.class, getClass().getClassLoader());
    _entityParser = (Binding<EntityDeliveryServiceParser>) linker.requestBinding(
        "com.cytaza.android2.utils.EntityDeliveryServiceParser",
        CollectionChunks.class, getClass().getClassLoader());
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding(
        "com.cytaza.android2.signal.SignalFactory",
        CollectionChunks.class, getClass().getClassLoader());
  }

  @Override
  public void inject() {
    // Must run before any CollectionChunks is constructed, because the instance field initializer
    // for the merge signal calls the static _signalFactory assigned here.
    CollectionChunks._httpUtils = _httpUtils.get();
    CollectionChunks._settingsService = _settingsService.get();
    CollectionChunks._entityParser = _entityParser.get();
    CollectionChunks._signalFactory = _signalFactory.get();
  }
}

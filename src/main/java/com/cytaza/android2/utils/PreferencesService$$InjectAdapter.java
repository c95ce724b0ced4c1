/*
 * Dagger binding that supplies PreferencesService: attach looks up the SharedPreferencesFactory
 * binding through the linker, getDependencies reports it, and get builds the service from it.
 */
package com.cytaza.android2.utils;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class PreferencesService$$InjectAdapter extends Binding<PreferencesService> implements Provider<PreferencesService> {
  private Binding<SharedPreferencesFactory> sharedPreferencesFactory;

  public PreferencesService$$InjectAdapter() {
    // The true argument marks the binding as a singleton.
    super("com.cytaza.android2.utils.PreferencesService", "members/com.cytaza.android2.utils.PreferencesService", true, PreferencesService.class);
  }

  @Override
  public void attach(Linker linker) {
    sharedPreferencesFactory = (Binding<SharedPreferencesFactory>) linker.requestBinding("com.cytaza.android2.utils.SharedPreferencesFactory", PreferencesService.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(sharedPreferencesFactory);
  }

  @Override
  public PreferencesService get() {
    // Relies on attach having run; before it, the factory binding field is null.
    PreferencesService result = new PreferencesService(sharedPreferencesFactory.get());
    return result;
  }

}

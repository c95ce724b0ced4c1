/*
 * Dagger binding that supplies SharedPreferencesFactory, flagged as a singleton; with no
 * dependencies it needs no attach step, and get just calls the no-argument constructor.
 */
package com.cytaza.android2.utils;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class SharedPreferencesFactory$$InjectAdapter extends Binding<SharedPreferencesFactory> implements Provider<SharedPreferencesFactory> {
  public SharedPreferencesFactory$$InjectAdapter() {
    super("com.cytaza.android2.utils.SharedPreferencesFactory", "members/com.cytaza.android2.utils.SharedPreferencesFactory", true, SharedPreferencesFactory.class);
  }

  @Override
  public SharedPreferencesFactory get() {
    SharedPreferencesFactory result = new SharedPreferencesFactory();
    return result;
  }

}

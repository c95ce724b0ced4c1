/*
 * Dagger binding that supplies StorageLocationFactory, flagged as a singleton; with no
 * dependencies, get just calls the no-argument constructor.
 */
package com.cytaza.android2.utils;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class StorageLocationFactory$$InjectAdapter extends Binding<StorageLocationFactory> implements Provider<StorageLocationFactory> {
  public StorageLocationFactory$$InjectAdapter() {
    super("com.cytaza.android2.utils.StorageLocationFactory", "members/com.cytaza.android2.utils.StorageLocationFactory", true, StorageLocationFactory.class);
  }

  @Override
  public StorageLocationFactory get() {
    StorageLocationFactory result = new StorageLocationFactory();
    return result;
  }

}

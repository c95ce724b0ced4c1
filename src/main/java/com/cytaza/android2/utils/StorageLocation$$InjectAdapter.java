/*
 * Dagger members injector for StorageLocation: attach looks up the StorageUtils and FileUtils
 * bindings, getDependencies lists them as member dependencies, and injectMembers writes both into
 * an existing object's fields.
 */
package com.cytaza.android2.utils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class StorageLocation$$InjectAdapter extends Binding<StorageLocation> implements MembersInjector<StorageLocation> {
  private Binding<StorageUtils> _storageUtils;
  private Binding<FileUtils> _fileUtils;

  public StorageLocation$$InjectAdapter() {
    // The null provide key means this binding only fills in an existing StorageLocation and never
    // constructs one.
    super(null, "members/com.cytaza.android2.utils.StorageLocation", false, StorageLocation.class);
  }

  @Override
  public void attach(Linker linker) {
    _storageUtils = (Binding<StorageUtils>) linker.requestBinding("com.cytaza.android2.utils.StorageUtils", StorageLocation.class, getClass().getClassLoader());
    _fileUtils = (Binding<FileUtils>) linker.requestBinding("com.cytaza.android2.utils.FileUtils", StorageLocation.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_storageUtils);
    injectMembersBindings.add(_fileUtils);
  }

  @Override
  public void injectMembers(StorageLocation object) {
    // Both fields must be set before the StorageLocation constructors use _fileUtils, which is why
    // they inject themselves first.
    object._storageUtils = _storageUtils.get();
    object._fileUtils = _fileUtils.get();
  }

}

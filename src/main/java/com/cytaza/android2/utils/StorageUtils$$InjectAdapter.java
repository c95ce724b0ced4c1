/*
 * Supplies StorageUtils instances to a Dagger object graph. attach looks up one binding per
 * dependency, getDependencies reports them in two groups, and get builds the object with the four
 * constructor bindings before injectMembers fills the three annotated fields. attach must run
 * before get or injectMembers, because until then every binding field is null.
 */
package com.cytaza.android2.utils;

import com.cytaza.android2.signal.SignalFactory;
import com.cytaza.android2.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A class that injects instances of type {@code com.cytaza.android2.utils.StorageUtils}.
 */
public final class StorageUtils$$InjectAdapter extends Binding<StorageUtils> implements MembersInjector<StorageUtils>, Provider<StorageUtils> {
  private Binding<SharedPreferencesFactory> parameter_sharedPreferencesFactory;
  private Binding<BackgroundExecutor> parameter_backgroundExecutor;
  private Binding<SignalFactory> parameter_signalFactory;
  private Binding<ActivityLifecycleService> parameter_activityLifecycleService;
  private Binding<DeviceUtils> field__deviceUtils;
  private Binding<FileUtils> field__fileUtils;
  private Binding<StorageLocationFactory> field__storageLocationFactory;

  public StorageUtils$$InjectAdapter() {
    // The first key serves constructor lookups and the "members/" key serves field-only injection;
    // true marks the binding as a singleton, which matches the @Singleton on StorageUtils.
    super("com.cytaza.android2.utils.StorageUtils", "members/com.cytaza.android2.utils.StorageUtils", true, StorageUtils.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Each key is the dependency's fully qualified class name. StorageUtils.class names the
    // requester, and the adapter's own class loader is used to find the target binding.
    parameter_sharedPreferencesFactory = (Binding<SharedPreferencesFactory>) linker.requestBinding("com.cytaza.android2.utils.SharedPreferencesFactory", StorageUtils.class, getClass().getClassLoader());
    parameter_backgroundExecutor = (Binding<BackgroundExecutor>) linker.requestBinding("com.cytaza.android2.utils.concurrent.BackgroundExecutor", StorageUtils.class, getClass().getClassLoader());
    parameter_signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.cytaza.android2.signal.SignalFactory", StorageUtils.class, getClass().getClassLoader());
    parameter_activityLifecycleService = (Binding<ActivityLifecycleService>) linker.requestBinding("com.cytaza.android2.utils.ActivityLifecycleService", StorageUtils.class, getClass().getClassLoader());
    field__deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.cytaza.android2.utils.DeviceUtils", StorageUtils.class, getClass().getClassLoader());
    field__fileUtils = (Binding<FileUtils>) linker.requestBinding("com.cytaza.android2.utils.FileUtils", StorageUtils.class, getClass().getClassLoader());
    field__storageLocationFactory = (Binding<StorageLocationFactory>) linker.requestBinding("com.cytaza.android2.utils.StorageLocationFactory", StorageUtils.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Constructor dependencies go into getBindings and field dependencies go into
    // injectMembersBindings, so the linker knows which ones get and injectMembers each use.
    getBindings.add(parameter_sharedPreferencesFactory);
    getBindings.add(parameter_backgroundExecutor);
    getBindings.add(parameter_signalFactory);
    getBindings.add(parameter_activityLifecycleService);
    injectMembersBindings.add(field__deviceUtils);
    injectMembersBindings.add(field__fileUtils);
    injectMembersBindings.add(field__storageLocationFactory);
  }

  @Override
  public StorageUtils get() {
    // The fields are only assigned after construction, so _deviceUtils, _fileUtils and
    // _storageLocationFactory are still null while the StorageUtils constructor runs.
    StorageUtils result = new StorageUtils(parameter_sharedPreferencesFactory.get(), parameter_backgroundExecutor.get(), parameter_signalFactory.get(), parameter_activityLifecycleService.get());
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(StorageUtils object) {
    // Direct assignment works because the injected fields are package-private and this adapter is
    // in the same package.
    object._deviceUtils = field__deviceUtils.get();
    object._fileUtils = field__fileUtils.get();
    object._storageLocationFactory = field__storageLocationFactory.get();
  }

}

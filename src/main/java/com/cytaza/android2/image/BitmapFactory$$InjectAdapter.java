/*
 * Dagger binding for the singleton BitmapFactory. attach looks up a binding for each of the five
 * injected fields by type name. getDependencies reports those bindings as members-injection
 * dependencies, and get builds an instance and fills its fields. attach must run before get or
 * injectMembers, otherwise the binding fields are still null.
 */
package com.cytaza.android2.image;

import com.cytaza.android2.configuration.SettingsService;
import com.cytaza.android2.content.MemoryManager;
import com.cytaza.android2.utils.BitmapUtils;
import com.cytaza.android2.utils.FileUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code dagger.internal.Binding<com.cytaza.android2.image.BitmapFactory>} implementation
 * which satisfies Dagger's infrastructure requirements including:
 * <ul>
 * <li>Injecting the dependencies of {@code BitmapFactory}</li>
 * <li>Injecting the fields of {@code BitmapFactory}</li>
 * <li>Providing the type for {@code BitmapFactory}</li>
 * </ul>
 * @see "Dagger Framework"
 */
public final class BitmapFactory$$InjectAdapter extends Binding<BitmapFactory>
	implements MembersInjector<BitmapFactory>, Provider<BitmapFactory> {
  private Binding<FileUtils> _fileUtils;
  private Binding<SettingsService> _settingService;
  private Binding<BitmapUtils> _bitmapUtils;
  private Binding<BitmapPool> _bitmapPool;
  private Binding<MemoryManager> _memoryManager;

  public BitmapFactory$$InjectAdapter() {
    // The provide key is the plain type name and the members key adds the "members/" prefix. The
    // true argument marks the binding as a singleton.
    super("com.cytaza.android2.image.BitmapFactory", "members/com.cytaza.android2.image.BitmapFactory", true, BitmapFactory.class);
  }

  @Override public void attach(Linker linker) {
    _fileUtils = (Binding<FileUtils>)linker.requestBinding("com.cytaza.android2.utils.FileUtils", BitmapFactory.class, getClass().getClassLoader());
    _settingService = (Binding<SettingsService>)linker.requestBinding("com.cytaza.android2.configuration.SettingsService", BitmapFactory.class, getClass().getClassLoader());
    _bitmapUtils = (Binding<BitmapUtils>)linker.requestBinding("com.cytaza.android2.utils.BitmapUtils", BitmapFactory.class, getClass().getClassLoader());
    _bitmapPool = (Binding<BitmapPool>)linker.requestBinding("com.cytaza.android2.image.BitmapPool", BitmapFactory.class, getClass().getClassLoader());
    _memoryManager = (Binding<MemoryManager>)linker.requestBinding("com.cytaza.android2.content.MemoryManager", BitmapFactory.class, getClass().getClassLoader());
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_fileUtils);
    injectMembersBindings.add(_settingService);
    injectMembersBindings.add(_bitmapUtils);
    injectMembersBindings.add(_bitmapPool);
    injectMembersBindings.add(_memoryManager);
  }

  @Override public BitmapFactory get() {
    // The BitmapFactory constructor also injects itself through the application graph, so an
    // instance built here has its fields assigned twice.
    BitmapFactory result = new BitmapFactory();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(BitmapFactory object) {
    // Each get returns whatever the target binding supplies under its own scope; the field order
    // here follows the order used in attach.
    object._fileUtils = _fileUtils.get();
    object._settingService = _settingService.get();
    object._bitmapUtils = _bitmapUtils.get();
    object._bitmapPool = _bitmapPool.get();
    object._memoryManager = _memoryManager.get();
  }
}

package com.cytaza.android2.library.settings;

import com.cytaza.android2.utils.FileUtils;
import com.cytaza.android2.utils.PreferencesService;
import com.cytaza.android2.utils.StorageUtils;
import com.cytaza.android2.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<StorageSelectorFragment>} implementation which injects the annotated fields.
 * Notice that this implementation also serves as a {@code MembersInjector<StorageSelectorFragment>}, so
 * this binding {@link #injectMembers injects} any {@code StorageSelectorFragment} members directly.
 *
 *<p>Note that this implementation does not support injection of
 * constructors (annotated or otherwise).
 *
 *@see
 *javax.inject.Inject
 *
 *@see
 *dagger.internal.Binding
 *
 *@see
 *dagger.MembersInjector
 *
 *@see dagger.internal.ModuleAdapter
 *@see dagger.internal.StaticInjection
 *
 *@see
 *dagger.ObjectGraph
 */
public final class StorageSelectorFragment$$InjectAdapter extends Binding<StorageSelectorFragment>
      implements MembersInjector<StorageSelectorFragment>, Provider<StorageSelectorFragment> {
    /**
     * There is one binding for each of the four injected fields. The injected value is assigned by
     * field name, so declaration order does not matter.
     */
    private Binding<BackgroundExecutor> _executor;
    private Binding<StorageUtils> _storageUtils;
    private Binding<FileUtils> _fileUtils;
    private Binding<PreferencesService> _preferencesService;

    public StorageSelectorFragment$$InjectAdapter() {
      // Both keys name StorageSelectorFragment. The false flag means it is not a singleton, so
      // each get() builds a new dialog fragment.
      super("com.cytaza.android2.library.settings.StorageSelectorFragment", "members/com.cytaza.android2.library.settings.StorageSelectorFragment", false, StorageSelectorFragment.class);
    }

    /**
     * Used internally to link bindings/providers together at run time
     * according to their dependency graph.
     */
    @Override
  @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
      // Keys are the fully qualified type names, requested on behalf of StorageSelectorFragment
      // through this adapter's class loader.
      _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.cytaza.android2.utils.concurrent.BackgroundExecutor", StorageSelectorFragment.class, getClass().getClassLoader());
      _storageUtils = (Binding<StorageUtils>) linker.requestBinding("com.cytaza.android2.utils.StorageUtils", StorageSelectorFragment.class, getClass().getClassLoader());
      _fileUtils = (Binding<FileUtils>) linker.requestBinding("com.cytaza.android2.utils.FileUtils", StorageSelectorFragment.class, getClass().getClassLoader());
      _preferencesService = (Binding<PreferencesService>) linker.requestBinding("com.cytaza.android2.utils.PreferencesService", StorageSelectorFragment.class, getClass().getClassLoader());
    }

    /**
     * Used internally gather dependencies on bindings/providers together at run time
     * according to their dependency graph.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // These are member-injection dependencies only, because the constructor takes no arguments.
      injectMembersBindings.add(_executor);
      injectMembersBindings.add(_storageUtils);
      injectMembersBindings.add(_fileUtils);
      injectMembersBindings.add(_preferencesService);
    }

    /**
     * Used internally obtain instances for this binding.
     */
    @Override
  public StorageSelectorFragment get() {
      // The constructor already injects itself from the application graph, so these fields are
      // then assigned again.
      StorageSelectorFragment result = new StorageSelectorFragment();
      injectMembers(result);
      return result;
    }

    /**
     * Injects members into the supplied {@code StorageSelectorFragment}.
     */
    @Override
    public void injectMembers(StorageSelectorFragment object) {
      // Direct assignment relies on the fields being package-private and this adapter sharing
      // their package.
      object._executor = _executor.get();
      object._storageUtils = _storageUtils.get();
      object._fileUtils = _fileUtils.get();
      object._preferencesService = _preferencesService.get();
    }
}

package com.cytaza.android2.library.settings;

import com.cytaza.android2.analytics.AnalyticsTracker;
import com.cytaza.android2.configuration.SettingsService;
import com.cytaza.android2.utils.BackdoorUtils;
import com.cytaza.android2.utils.DeviceUtils;
import com.cytaza.android2.utils.FileUtils;
import com.cytaza.android2.utils.StorageUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<SettingsFragment>} implementation which injects the annotated fields.
 * Notice that this implementation also serves as a {@code MembersInjector<SettingsFragment>}, so
 * this binding {@link #injectMembers injects} any {@code SettingsFragment} members directly.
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
public final class SettingsFragment$$InjectAdapter extends Binding<SettingsFragment>
      implements MembersInjector<SettingsFragment>, Provider<SettingsFragment> {
    /**
     * There is one binding for each injected field of SettingsFragment. Each stays null until
     * attach runs.
     */
    private Binding<SettingsService> _settingsService;
    private Binding<StorageUtils> _storageUtils;
    private Binding<FileUtils> _fileUtils;
    private Binding<BackdoorUtils> _backdoorUtils;
    private Binding<AnalyticsTracker> _analyticsTracker;
    private Binding<DeviceUtils> _deviceUtils;

    public SettingsFragment$$InjectAdapter() {
      // Both keys name SettingsFragment, one for providing instances and one with the "members/"
      // prefix for member injection. The false flag means it is not a singleton, so each get()
      // builds a new fragment.
      super("com.cytaza.android2.library.settings.SettingsFragment", "members/com.cytaza.android2.library.settings.SettingsFragment", false, SettingsFragment.class);
    }

    /**
     * Used internally to link bindings/providers together at run time
     * according to their dependency graph.
     */
    @Override
  @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
      // Each key is the fully qualified name of the field's type. The request names
      // SettingsFragment as the requester and uses this adapter's class loader.
      _settingsService = (Binding<SettingsService>) linker.requestBinding("com.cytaza.android2.configuration.SettingsService", SettingsFragment.class, getClass().getClassLoader());
      _storageUtils = (Binding<StorageUtils>) linker.requestBinding("com.cytaza.android2.utils.StorageUtils", SettingsFragment.class, getClass().getClassLoader());
      _fileUtils = (Binding<FileUtils>) linker.requestBinding("com.cytaza.android2.utils.FileUtils", SettingsFragment.class, getClass().getClassLoader());
      _backdoorUtils = (Binding<BackdoorUtils>) linker.requestBinding("com.cytaza.android2.utils.BackdoorUtils", SettingsFragment.class, getClass().getClassLoader());
      _analyticsTracker = (Binding<AnalyticsTracker>) linker.requestBinding("com.cytaza.android2.analytics.AnalyticsTracker", SettingsFragment.class, getClass().getClassLoader());
      _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.cytaza.android2.utils.DeviceUtils", SettingsFragment.class, getClass().getClassLoader());
    }

    /**
     * Used internally gather dependencies on bindings/providers together at run time
     * according to their dependency graph.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // All six are member-injection dependencies. None go into getBindings, because the
      // constructor takes no arguments.
      injectMembersBindings.add(_settingsService);
      injectMembersBindings.add(_storageUtils);
      injectMembersBindings.add(_fileUtils);
      injectMembersBindings.add(_backdoorUtils);
      injectMembersBindings.add(_analyticsTracker);
      injectMembersBindings.add(_deviceUtils);
    }

    /**
     * Used internally obtain instances for this binding.
     */
    @Override
  public SettingsFragment get()
  {
      // The no-argument constructor already injects itself through the application graph, so
      // injectMembers assigns the same fields a second time.
      SettingsFragment result = new SettingsFragment();
      injectMembers(result);
      return result;
    }

    /**
     * Injects members into the supplied {@code SettingsFragment}.
     */
    @Override
    public void injectMembers(SettingsFragment object )
    {
      // Direct assignment works only because the fields are package-private and this adapter is in
      // the same package.
      object._settingsService = _settingsService.get();
      object._storageUtils = _storageUtils.get();
      object._fileUtils = _fileUtils.get();
      object._backdoorUtils = _backdoorUtils.get();
      object._analyticsTracker = _analyticsTracker.get();
      object._deviceUtils = _deviceUtils.get();
    }
}

/*
 * Lets the dependency graph fill the four service fields of PreflightProjectsAdapter. attach looks
 * up a binding for each service type by its fully qualified name. getDependencies reports those
 * bindings so the graph links them first. injectMembers then copies each resolved instance into
 * the adapter, so attach must have run before any injection.
 */
package com.cytaza.android2.preflightview;

import com.cytaza.android2.configuration.SettingsService;
import com.cytaza.android2.utils.DeviceUtils;
import com.cytaza.android2.utils.PreferencesService;
import com.cytaza.android2.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for members of {@link PreflightProjectsAdapter}.
 */
public final class PreflightProjectsAdapter$$InjectAdapter extends Binding<PreflightProjectsAdapter>
		implements MembersInjector<PreflightProjectsAdapter> {
	/**
	 * Each binding stays null until attach runs, and injectMembers dereferences all four.
	 */
	private Binding<PreferencesService> _preferencesService;
	private Binding<SettingsService> _settingsService;
	private Binding<ThreadUtils> _threadUtils;
	private Binding<DeviceUtils> _deviceUtils;

	public PreflightProjectsAdapter$$InjectAdapter() {
		// The null provide key means this binding can only inject an existing adapter and cannot
		// construct one; false marks it as not a singleton.
		super(null, "members/com.cytaza.android2.preflightview.PreflightProjectsAdapter", false,
				PreflightProjectsAdapter.class);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void attach(Linker linker) {
		// The requiring class and class loader let the linker find the dependency and report which
		// class asked for it.
		_preferencesService = (Binding<PreferencesService>) linker.requestBinding("com.cytaza.android2.utils.PreferencesService",
				PreflightProjectsAdapter.class, getClass().getClassLoader());
		_settingsService = (Binding<SettingsService>) linker.requestBinding("com.cytaza.android2.configuration.SettingsService",
				PreflightProjectsAdapter.class, getClass().getClassLoader());
		_threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.cytaza.android2.utils.concurrent.ThreadUtils",
				PreflightProjectsAdapter.class, getClass().getClassLoader());
		_deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.cytaza.android2.utils.DeviceUtils",
				PreflightProjectsAdapter.class, getClass().getClassLoader());
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		// All four go into the members-injection set, not the get set, because they only fill
		// fields and are not needed to construct anything.
		injectMembersBindings.add(_preferencesService);
		injectMembersBindings.add(_settingsService);
		injectMembersBindings.add(_threadUtils);
		injectMembersBindings.add(_deviceUtils);
	}

	@Override
	public void injectMembers(PreflightProjectsAdapter object) {
		// These direct assignments need the adapter's fields to be non-private and in the same
		// package.
		object._preferencesService = _preferencesService.get();
		object._settingsService = _settingsService.get();
		object._threadUtils = _threadUtils.get();
		object._deviceUtils = _deviceUtils.get();
	}
}

/*
 * Dagger binding that builds AnalyticsTracker and fills its five @Inject fields. The linker calls
 * attach first, which resolves a binding for each dependency by key. getDependencies then reports
 * all of them as members-injection dependencies. get and injectMembers may run only after attach,
 * since they call get on those resolved bindings.
 */
package com.cytaza.android2.analytics;

import com.cytaza.android2.configuration.SettingsService;
import com.cytaza.android2.utils.AlertUtils;
import com.cytaza.android2.utils.DeviceUtils;
import com.cytaza.android2.utils.NetworkUtils;
import com.cytaza.android2.utils.PreferencesService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code AnalyticsTracker} which uses field and constructor
 * injection.
 */
public final class AnalyticsTracker$$InjectAdapter extends
		Binding<AnalyticsTracker> implements MembersInjector<AnalyticsTracker>, Provider<AnalyticsTracker> {
	private Binding<AlertUtils> _alertUtils;
	private Binding<PreferencesService> _preferencesService;
	private Binding<SettingsService> _settingsService;
	private Binding<NetworkUtils> _networkUtils;
	private Binding<DeviceUtils> _deviceUtils;

	public AnalyticsTracker$$InjectAdapter() {
		// Registers under both the provide key and the members/ key; the true argument marks the
		// binding as a singleton, matching @Singleton on AnalyticsTracker.
		super("com.cytaza.android2.analytics.AnalyticsTracker",
				"members/com.cytaza.android2.analytics.AnalyticsTracker",
				true, AnalyticsTracker.class);
	}

	@Override
	public void attach(Linker linker) {
		// Each dependency is requested by its fully qualified class name, with AnalyticsTracker
		// named as the class that requires it.
		_alertUtils = (Binding<AlertUtils>) linker.requestBinding(
				"com.cytaza.android2.utils.AlertUtils", AnalyticsTracker.class, getClass().getClassLoader());
		_preferencesService = (Binding<PreferencesService>) linker.requestBinding(
				"com.cytaza.android2.utils.PreferencesService", AnalyticsTracker.class, getClass().getClassLoader());
		_settingsService = (Binding<SettingsService>) linker.requestBinding(
				"com.cytaza.android2.configuration.SettingsService", AnalyticsTracker.class, getClass().getClassLoader());
		_networkUtils = (Binding<NetworkUtils>) linker.requestBinding(
				"com.cytaza.android2.utils.NetworkUtils", AnalyticsTracker.class, getClass().getClassLoader());
		_deviceUtils = (Binding<DeviceUtils>) linker.requestBinding(
				"com.cytaza.android2.utils.DeviceUtils", AnalyticsTracker.class, getClass().getClassLoader());
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		// All five go into the members-injection set and none into getBindings, because
		// AnalyticsTracker's constructor takes no arguments.
		injectMembersBindings.add(_alertUtils);
		injectMembersBindings.add(_preferencesService);
		injectMembersBindings.add(_settingsService);
		injectMembersBindings.add(_networkUtils);
		injectMembersBindings.add(_deviceUtils);
	}

	@Override
	public AnalyticsTracker get() {
		// Construction comes first and injection after, so the fields are still null while the
		// constructor runs.
		AnalyticsTracker result = new AnalyticsTracker();
		injectMembers(result);
		return result;
	}

	@Override
	public void injectMembers(AnalyticsTracker object) {
		// The fields are package-private in AnalyticsTracker, which lets this same-package class
		// assign them directly.
		object._alertUtils = _alertUtils.get();
		object._preferencesService = _preferencesService.get();
		object._settingsService = _settingsService.get();
		object._networkUtils = _networkUtils.get();
		object._deviceUtils = _deviceUtils.get();
	}
}

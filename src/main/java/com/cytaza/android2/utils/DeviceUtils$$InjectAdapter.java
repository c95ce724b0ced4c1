package com.cytaza.android2.utils;

import android.content.res.Resources;

import com.cytaza.android2.configuration.SettingsService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code dagger} compile-time-generated class that is responsible for injecting
 * an instance of {@link DeviceUtils DeviceUtils}, as well as satisfying injection
 * requests for the fields it contains.
 */
public final class DeviceUtils$$InjectAdapter extends Binding<DeviceUtils>
		implements MembersInjector<DeviceUtils>, Provider<DeviceUtils> {

	private Binding<Resources> _resources;
	private Binding<SettingsService> _settingsService;
	private Binding<PreferencesService> _preferencesService;
	
	@SuppressWarnings("unchecked")
	public DeviceUtils$$InjectAdapter() {
		// The arguments are the provider key, the members key, true for a singleton binding
		// matching @Singleton, and the requiring class.
		super("com.cytaza.android2.utils.DeviceUtils", "members/com.cytaza.android2.utils.DeviceUtils",
				true, DeviceUtils.class);
	}

	/**
	 * Requests the binding of each field that needs to be injected.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void attach(Linker linker) {
		// The keys are fully qualified type names and must match the field types of DeviceUtils.
		// Renaming or moving those types breaks the lookup.
		_resources = (Binding<Resources>) linker.requestBinding("android.content.res.Resources", DeviceUtils.class, getClass().getClassLoader());
		_settingsService = (Binding<SettingsService>) linker.requestBinding("com.cytaza.android2.configuration.SettingsService", DeviceUtils.class, getClass().getClassLoader());
		_preferencesService = (Binding<PreferencesService>) linker.requestBinding("com.cytaza.android2.utils.PreferencesService", DeviceUtils.class, getClass().getClassLoader());
	}

	/**
	 * Adds the bindings of the injected fields to the members-injection set.
	 */
	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		injectMembersBindings.add(_resources);
		injectMembersBindings.add(_settingsService);
		injectMembersBindings.add(_preferencesService);
	}

	/**
	 * Obtains an instance of {@link DeviceUtils DeviceUtils} with its
	 * mutable fields assigned as member variables.
	 * @return - An instance of the injectee.
	 */
	@Override
	public DeviceUtils get() {
		// Builds with the no-arg constructor, so the injected fields stay null until injectMembers
		// runs.
		DeviceUtils result = new DeviceUtils();
		injectMembers(result);
		return result;
	}

	/**
	 * Assigns the bound instances to the injected fields.
	 */
	@Override
	public void injectMembers(DeviceUtils object) {
		// The adapter shares the package with DeviceUtils, which is why those fields are
		// package-private rather than private.
		object._resources = _resources.get();
		object._settingsService = _settingsService.get();
		object._preferencesService = _preferencesService.get();
	}
}

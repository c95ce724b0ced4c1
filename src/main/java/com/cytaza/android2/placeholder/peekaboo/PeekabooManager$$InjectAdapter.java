/*
 * Dagger binding that builds PeekabooManager by constructor injection. attach looks up the Context
 * and PreferencesService bindings by key, getDependencies reports those two to the graph, and
 * get() passes their current values to the constructor. attach therefore has to run before get.
 */
package com.cytaza.android2.placeholder.peekaboo;

import android.content.Context;

import com.cytaza.android2.utils.PreferencesService;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding of {@link PeekabooManager}.
 */
public final class PeekabooManager$$InjectAdapter extends Binding<PeekabooManager> implements Provider<PeekabooManager> {
	private Binding<Context> context;
	private Binding<PreferencesService> preferencesService;

	public PeekabooManager$$InjectAdapter() {
		// The arguments are the provider key, the members-injection key, true for singleton, and
		// the class that requires the binding.
		super("com.cytaza.android2.placeholder.peekaboo.PeekabooManager", "members/com.cytaza.android2.placeholder.peekaboo.PeekabooManager", true, PeekabooManager.class);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void attach(Linker linker) {
		context = (Binding<Context>) linker.requestBinding("android.content.Context", PeekabooManager.class, getClass().getClassLoader());
		preferencesService = (Binding<PreferencesService>) linker.requestBinding("com.cytaza.android2.utils.PreferencesService", PeekabooManager.class, getClass().getClassLoader());
	}

	@Override
	public void getDependencies(Set<Binding<?>> bindings, Set<Binding<?>> injectMembersBindings) {
		bindings.add(context);
		bindings.add(preferencesService);
	}

	@Override
	public PeekabooManager get() {
		// A new manager is built on each call; any singleton caching is left to the binding's
		// singleton flag.
		PeekabooManager result = new PeekabooManager(context.get(), preferencesService.get());
		return result;
	}
}

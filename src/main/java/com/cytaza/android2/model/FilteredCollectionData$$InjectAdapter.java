/*
 * Dagger binding that builds FilteredCollectionData objects and fills in their injected
 * SignalFactory and BackgroundExecutor fields. attach must run first: it looks up both dependency
 * bindings by their class-name keys, and get and injectMembers later read values from them.
 * getDependencies reports the two bindings as member-injection dependencies. get makes a new
 * object on every call with the package-private no-arg constructor, then injects its members.
 */
package com.cytaza.android2.model;

import com.cytaza.android2.signal.SignalFactory;
import com.cytaza.android2.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

@SuppressWarnings("all")
public final class FilteredCollectionData$$InjectAdapter extends Binding<FilteredCollectionData> implements
		MembersInjector<FilteredCollectionData>, Provider<FilteredCollectionData> {
	private Binding<SignalFactory> _signalFactory;
	private Binding<BackgroundExecutor> _executor;

	public FilteredCollectionData$$InjectAdapter() {
		super("com.cytaza.android2.model.FilteredCollectionData",
				"members/com.cytaza.android2.model.FilteredCollectionData", false,
				FilteredCollectionData.class);
	}

	@Override
	public void attach(Linker linker) {
		_signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.cytaza.android2.signal.SignalFactory",
				FilteredCollectionData.class, getClass().getClassLoader());
		_executor = (Binding<BackgroundExecutor>) linker.requestBinding(
				"com.cytaza.android2.utils.concurrent.BackgroundExecutor", FilteredCollectionData.class,
				getClass().getClassLoader());
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		injectMembersBindings.add(_signalFactory);
		injectMembersBindings.add(_executor);
	}

	@Override
	public FilteredCollectionData get() {
		// The no-arg constructor marks the record as persisted, so the new object is not written
		// until something changes it.
		FilteredCollectionData result = new FilteredCollectionData();
		injectMembers(result);
		return result;
	}

	@Override
	public void injectMembers(FilteredCollectionData object) {
		object._signalFactory = _signalFactory.get();
		object._executor = _executor.get();
	}
}

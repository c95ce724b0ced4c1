/*
 * Dagger static injection for FilteredCollectionData: attach looks up the PersistenceManager
 * binding, and inject stores its value in the class's static field. inject has to run before
 * FilteredCollectionData.getDao is first called.
 */
package com.cytaza.android2.model;

import com.cytaza.android2.persistence.PersistenceManager;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

@SuppressWarnings("all")
public final class FilteredCollectionData$$StaticInjection extends StaticInjection {
	private Binding<PersistenceManager> _persistenceManager;

	@Override
	public void attach(Linker linker) {
		_persistenceManager = (Binding<PersistenceManager>) linker.requestBinding(
				"com.cytaza.android2.persistence.PersistenceManager", FilteredCollectionData.class, getClass()
						.getClassLoader());
	}

	@Override
	public void inject() {
		FilteredCollectionData._persistenceManager = _persistenceManager.get();
	}
}

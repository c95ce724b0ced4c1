/*
 * Builds and fills PagedChunk instances for Dagger's runtime graph. attach must run first: it asks
 * the Linker for the entity factory, background executor and database helper bindings, keyed by
 * fully qualified class name. getDependencies then reports them as members-injection dependencies,
 * and get or injectMembers copy each binding's instance into the chunk's package-visible fields.
 * The chunk's static fields are filled separately by the static injection class.
 */
package com.cytaza.android2.model;

import com.cytaza.android2.model.factory.EntityFactory;
import com.cytaza.android2.utils.DatabaseUtils;
import com.cytaza.android2.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for Dagger to inject dependencies into the PagedChunk implementation.
 */
public final class PagedChunk$$InjectAdapter extends Binding<PagedChunk> implements MembersInjector<PagedChunk>, Provider<PagedChunk> {
    private Binding<EntityFactory> _entityFactory;
    private Binding<BackgroundExecutor> _executor;
    private Binding<DatabaseUtils> _databaseUtils;

	public PagedChunk$$InjectAdapter() {
		// The first key names the provided type and the second the members-injection key; false
		// marks the binding as not a singleton, so each get call builds a new chunk.
		super("com.cytaza.android2.model.PagedChunk", "members/com.cytaza.android2.model.PagedChunk", false, PagedChunk.class);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void attach(Linker linker) {
        _entityFactory = (Binding<EntityFactory>)linker.requestBinding( "com.cytaza.android2.model.factory.EntityFactory", PagedChunk.class, getClass().getClassLoader() );
        _executor = (Binding<BackgroundExecutor>)linker.requestBinding( "com.cytaza.android2.utils.concurrent.BackgroundExecutor", PagedChunk.class, getClass().getClassLoader() );
        _databaseUtils = (Binding<DatabaseUtils>)linker.requestBinding( "com.cytaza.android2.utils.DatabaseUtils", PagedChunk.class, getClass().getClassLoader() );
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		injectMembersBindings.add(_entityFactory);
		injectMembersBindings.add(_executor);
		injectMembersBindings.add(_databaseUtils);
	}

	@Override
	public PagedChunk get() {
		// Uses the no-argument constructor, which marks the chunk as already persisted, and then
		// fills its three instance fields.
		PagedChunk result = new PagedChunk();
		injectMembers(result);
		return result;
	}

	@Override
	public void injectMembers(PagedChunk object) {
		object._entityFactory = _entityFactory.get();
		object._executor = _executor.get();
		object._databaseUtils = _databaseUtils.get();
	}
}

package com.cytaza.android2.articlemodel.parser;

import com.cytaza.android2.model.factory.EntityFactory;
import com.cytaza.android2.persistence.PersistenceManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link ArticleManifestXmlReader} and its members.
 */
public final class ArticleManifestXmlReader$$InjectAdapter extends Binding<ArticleManifestXmlReader>
		implements
			MembersInjector<ArticleManifestXmlReader>,
			Provider<ArticleManifestXmlReader> {

	/**
	 * These bindings are set only in attach(), so get() and injectMembers() must not run before
	 * linking.
	 */
	private Binding<EntityFactory> _folioFactory;
	private Binding<PersistenceManager> _persistenceManager;

	/**
	 * Creates a new binding to {@link ArticleManifestXmlReader}'s members.
	 */
	public ArticleManifestXmlReader$$InjectAdapter() {
		// The first key is the provider key and the second the members key. true makes the binding
		// a singleton, matching @Singleton on the class.
		super("com.cytaza.android2.articlemodel.parser.ArticleManifestXmlReader",
				"members/com.cytaza.android2.articlemodel.parser.ArticleManifestXmlReader", true,
				ArticleManifestXmlReader.class);
	}

	/**
	 * Links injectable fields to their bindings.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void attach(Linker linker) {
		_folioFactory = (Binding<EntityFactory>) linker.requestBinding(
				"com.cytaza.android2.model.factory.EntityFactory", ArticleManifestXmlReader.class,
				getClass().getClassLoader());
		_persistenceManager = (Binding<PersistenceManager>) linker.requestBinding(
				"com.cytaza.android2.persistence.PersistenceManager", ArticleManifestXmlReader.class,
				getClass().getClassLoader());
	}

	/**
	 * Adds the dependencies of this binding to {@code getBindings} and
	 * {@code injectMembersBindings}.
	 */
	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		// Both fields are member injections and the constructor takes no arguments, so getBindings
		// gets nothing.
		injectMembersBindings.add(_folioFactory);
		injectMembersBindings.add(_persistenceManager);
	}

	/**
	 * Returns a new {@link ArticleManifestXmlReader} with all injectable fields
	 * injected.
	 */
	@Override
	public ArticleManifestXmlReader get() {
		// The object is built first and its fields are injected afterwards, so the constructor
		// cannot use them.
		ArticleManifestXmlReader result = new ArticleManifestXmlReader();
		injectMembers(result);
		return result;
	}

	/**
	 * Injects the injectable fields of the given instance.
	 */
	@Override
	public void injectMembers(ArticleManifestXmlReader object) {
		object._folioFactory = _folioFactory.get();
		object._persistenceManager = _persistenceManager.get();
	}
}

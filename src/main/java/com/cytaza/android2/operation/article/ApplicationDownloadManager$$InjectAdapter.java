/*
 * Dagger 1 binding that builds ApplicationDownloadManager through its constructor. attach looks up
 * the ThreadUtils and PinManager bindings by key, getDependencies reports both as construction
 * dependencies, and get passes their current values to a new instance, so attach must run before
 * get.
 */
package com.cytaza.android2.operation.article;

import com.cytaza.android2.collectionview.pinning.PinManager;
import com.cytaza.android2.utils.concurrent.ThreadUtils;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@link dagger.internal.Binding} instance for com.cytaza.android2.operation.article.ApplicationDownloadManager
 */
public final class ApplicationDownloadManager$$InjectAdapter extends Binding<ApplicationDownloadManager>
		implements Provider<ApplicationDownloadManager> {
	private Binding<ThreadUtils> threadUtils;
	private Binding<PinManager> pinManager;

	/**
	 * Creates a binding instance for {@link com.cytaza.android2.operation.article.ApplicationDownloadManager}.
	 */
	public ApplicationDownloadManager$$InjectAdapter() {
		// The first key is used for provision and the second for members injection; true marks the
		// binding as a singleton, matching the class's @Singleton annotation.
		super("com.cytaza.android2.operation.article.ApplicationDownloadManager", "members/com.cytaza.android2.operation.article.ApplicationDownloadManager", true, ApplicationDownloadManager.class);
	}

	@Override
	public void attach(Linker linker) {
		threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.cytaza.android2.utils.concurrent.ThreadUtils", ApplicationDownloadManager.class, getClass().getClassLoader());
		pinManager = (Binding<PinManager>) linker.requestBinding("com.cytaza.android2.collectionview.pinning.PinManager", ApplicationDownloadManager.class, getClass().getClassLoader());
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		getBindings.add(threadUtils);
		getBindings.add(pinManager);
	}

	@Override
	public ApplicationDownloadManager get() {
		// Each call constructs a new object; reuse of one instance comes from the singleton flag
		// passed to the constructor, not from this method.
		ApplicationDownloadManager result = new ApplicationDownloadManager(threadUtils.get(), pinManager.get());
		return result;
	}

}

/*
 * Lets the dependency graph both construct PreflightProjectsFragment and fill its ThreadUtils and
 * PreflightModel fields. attach resolves the two bindings by type name, getDependencies reports
 * them for linking, and get creates a fragment and then injects it.
 */
package com.cytaza.android2.preflightview;

import com.cytaza.android2.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link PreflightProjectsFragment} and its members.
 */
public final class PreflightProjectsFragment$$InjectAdapter extends Binding<PreflightProjectsFragment>
		implements MembersInjector<PreflightProjectsFragment>, Provider<PreflightProjectsFragment> {
	private Binding<ThreadUtils> _threadUtils;
	private Binding<PreflightModel> _preflightModel;

	public PreflightProjectsFragment$$InjectAdapter() {
		// Both a provide key and a members key are registered, so the graph can create the
		// fragment as well as inject an existing one; false means not a singleton.
		super("com.cytaza.android2.preflightview.PreflightProjectsFragment", "members/com.cytaza.android2.preflightview.PreflightProjectsFragment",
				false, PreflightProjectsFragment.class);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void attach(Linker linker) {
		_threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.cytaza.android2.utils.concurrent.ThreadUtils",
				PreflightProjectsFragment.class, getClass().getClassLoader());
		_preflightModel = (Binding<PreflightModel>) linker.requestBinding("com.cytaza.android2.preflightview.PreflightModel",
				PreflightProjectsFragment.class, getClass().getClassLoader());
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		injectMembersBindings.add(_threadUtils);
		injectMembersBindings.add(_preflightModel);
	}

	@Override
	public PreflightProjectsFragment get() {
		// The fragment's constructor already injects itself from the application graph, so a
		// fragment made here has its fields assigned twice.
		PreflightProjectsFragment result = new PreflightProjectsFragment();
		injectMembers(result);
		return result;
	}

	@Override
	public void injectMembers(PreflightProjectsFragment object) {
		object._threadUtils = _threadUtils.get();
		object._preflightModel = _preflightModel.get();
	}
}

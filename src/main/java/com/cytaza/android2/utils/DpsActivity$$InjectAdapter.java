package com.cytaza.android2.utils;

import com.cytaza.android2.purchasing.PurchasingService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code dagger} compile-time-generated class that is responsible for injecting
 * an instance of {@link DpsActivity DpsActivity}, as well as satisfying injection
 * requests for the fields it contains.
 */
public final class DpsActivity$$InjectAdapter extends Binding<DpsActivity>
		implements MembersInjector<DpsActivity> {
	private Binding<PurchasingService> _purchasingService;

	@SuppressWarnings("unchecked")
	public DpsActivity$$InjectAdapter() {
		// There is no provider key, and false means not a singleton: this binding only injects
		// members into activities the system creates.
		super(null, "members/com.cytaza.android2.utils.DpsActivity", false, DpsActivity.class);
	}

	/**
	 * Requests the binding of each field that needs to be injected.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void attach(Linker linker) {
		this._purchasingService = (Binding<PurchasingService>) linker.requestBinding("com.cytaza.android2.purchasing.PurchasingService", DpsActivity.class, this.getClass().getClassLoader());
	}

	/**
	 * Adds the bindings of the injected fields to the members-injection set.
	 */
	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		injectMembersBindings.add(this._purchasingService);
	}

	/**
	 * Assigns the bound instances to the injected fields.
	 */
	@Override
	public void injectMembers(DpsActivity object) {
		// Shares the package with DpsActivity so it can assign the package-private field.
		object._purchasingService = this._purchasingService.get();
	}
}

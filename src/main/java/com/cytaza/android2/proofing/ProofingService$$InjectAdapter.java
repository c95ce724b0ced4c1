/*
 * Dagger 1 binding that creates ProofingService instances and fills their two injected instance
 * fields. attach must run first: it asks the linker for the BackgroundExecutor and DeviceUtils
 * bindings by key, and getDependencies reports those two as member dependencies. get then builds a
 * service with the no-argument constructor and hands it to injectMembers, which copies one
 * instance from each binding into the service's fields.
 */
package com.cytaza.android2.proofing;

import com.cytaza.android2.utils.DeviceUtils;
import com.cytaza.android2.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code dagger.internal.Binding} implementation of
 * {@link com.cytaza.android2.proofing.ProofingService}.
 */
public final class ProofingService$$InjectAdapter extends Binding<ProofingService> implements MembersInjector<ProofingService>, Provider<ProofingService> {
	private Binding<BackgroundExecutor> _executor;
	private Binding<DeviceUtils> _deviceUtils;
	
	public ProofingService$$InjectAdapter() {
		// The false flag marks the binding as not a singleton, so each get call returns a new
		// ProofingService.
		super("com.cytaza.android2.proofing.ProofingService", "members/com.cytaza.android2.proofing.ProofingService", false, ProofingService.class);
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public void attach(Linker linker) {
		_executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.cytaza.android2.utils.concurrent.BackgroundExecutor", ProofingService.class, getClass().getClassLoader());
		_deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.cytaza.android2.utils.DeviceUtils", ProofingService.class, getClass().getClassLoader());
	}
	
	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		// Both go into the members set rather than the get set because they are injected into
		// fields and the constructor takes no arguments.
		injectMembersBindings.add(_executor);
		injectMembersBindings.add(_deviceUtils);
	}
	
	@Override
	public ProofingService get() {
		ProofingService result = new ProofingService();
		injectMembers(result);
		return result;
	}
	
	@Override
	public void injectMembers(ProofingService object) {
		// Before attach has run these bindings are null and this throws, so the linker must attach
		// the adapter first.
		object._executor = _executor.get();
		object._deviceUtils = _deviceUtils.get();
	}

}

/*
 * Dagger 1 static injection for ProofingService's static ProofingUtils field. attach looks up the
 * ProofingUtils binding by key, and inject writes its instance into the static field. The calls
 * must come in that order, and inject must finish before any ProofingService method uses the
 * field.
 */
package com.cytaza.android2.proofing;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

/**
 * A {@code dagger.internal.Binding} implementation of
 * {@link com.cytaza.android2.proofing.ProofingService}.
 */
public final class ProofingService$$StaticInjection extends StaticInjection {
	private Binding<ProofingUtils> _proofingUtils;
	
	@Override
	@SuppressWarnings("unchecked")
	public void attach(Linker linker) {
		_proofingUtils = (Binding<ProofingUtils>) linker.requestBinding("com.cytaza.android2.proofing.ProofingUtils", ProofingService.class, getClass().getClassLoader());
	}
	
	@Override
	public void inject() {
		ProofingService._proofingUtils = _proofingUtils.get();
	}
}

/*
 * Dagger 1 binding that provides ProofingUtils through its no-argument constructor. The true flag
 * marks it as a singleton, matching the class's @Singleton annotation, and there are no fields to
 * inject.
 */
package com.cytaza.android2.proofing;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A {@code dagger.internal.Binding} implementation of
 * {@link com.cytaza.android2.proofing.ProofingUtils}.
 */
public final class ProofingUtils$$InjectAdapter extends Binding<ProofingUtils> implements Provider<ProofingUtils> {
	
	public ProofingUtils$$InjectAdapter() {
		super("com.cytaza.android2.proofing.ProofingUtils", "members/com.cytaza.android2.proofing.ProofingUtils", true, ProofingUtils.class);
	}
	
	@Override
	public ProofingUtils get() {
		ProofingUtils result = new ProofingUtils();
		return result;
	}

}

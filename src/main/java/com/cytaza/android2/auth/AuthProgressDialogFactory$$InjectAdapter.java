/*
 * Supplies AuthProgressDialogFactory instances to the dependency graph by calling its no-argument
 * constructor; it requests no other bindings, so it needs no attach or member injection step.
 */
package com.cytaza.android2.auth;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A binding representing an object that can be injected.
 * 
 */
public final class AuthProgressDialogFactory$$InjectAdapter extends Binding<AuthProgressDialogFactory> implements Provider<AuthProgressDialogFactory> {

    public AuthProgressDialogFactory$$InjectAdapter() {
        // The true flag marks the binding as singleton, matching the @Singleton class, so the
        // graph reuses one instance.
        super("com.cytaza.android2.auth.AuthProgressDialogFactory", "members/com.cytaza.android2.auth.AuthProgressDialogFactory", true, AuthProgressDialogFactory.class);
    }

    @Override
    public AuthProgressDialogFactory get() {
        AuthProgressDialogFactory result = new AuthProgressDialogFactory();
        return result;
    }
}

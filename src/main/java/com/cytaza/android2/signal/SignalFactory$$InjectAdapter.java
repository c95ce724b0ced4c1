package com.cytaza.android2.signal;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * Binding that builds SignalFactory through its no-argument constructor.
 */
public final class SignalFactory$$InjectAdapter extends Binding<SignalFactory> implements Provider<SignalFactory> {

    /**
     * Creates a new binding to {@link SignalFactory}.
     */
    public SignalFactory$$InjectAdapter() {
        // The true flag marks the binding as a singleton, matching the @Singleton on
        // SignalFactory.
        super("com.cytaza.android2.signal.SignalFactory", "members/com.cytaza.android2.signal.SignalFactory", true,
                SignalFactory.class);
    }

    /**
     * Returns a new {@link SignalFactory} instance.
     */
    @Override
    public SignalFactory get() {
        SignalFactory result = new SignalFactory();
        return result;
    }

}

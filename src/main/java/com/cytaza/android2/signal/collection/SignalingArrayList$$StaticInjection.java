package com.cytaza.android2.signal.collection;

import com.cytaza.android2.signal.SignalFactory;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

/**
 * Injects the static fields of {@link SignalingArrayList}.
 */
public final class SignalingArrayList$$StaticInjection extends StaticInjection {

    private Binding<SignalFactory> _signalFactory;


    public SignalingArrayList$$StaticInjection() {
    }

    /**
     * Uses a {@link dagger.internal.Linker} to find the dependencies
     * which will be injected into the static fields of {@link SignalingArrayList}.
     */
    @Override
    public void attach(Linker linker) {
        // Resolves the SignalFactory binding and names SignalingArrayList as the class that
        // requires it. This must run before inject.
        _signalFactory = (Binding<SignalFactory>)
            linker.requestBinding("com.cytaza.android2.signal.SignalFactory",
                SignalingArrayList.class,
                getClass().getClassLoader());

    }

    /**
     * Sets the {@code _signalFactory} static field to the {@link SignalFactory}
     * object {@link dagger.internal.Linker} created.
     */
    @Override
    public void inject() {
        // This must happen before any SignalingArrayList is constructed, because its signal field
        // initialisers call the factory.
        SignalingArrayList._signalFactory = _signalFactory.get();
    }

}

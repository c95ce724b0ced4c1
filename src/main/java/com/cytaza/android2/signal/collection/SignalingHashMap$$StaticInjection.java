package com.cytaza.android2.signal.collection;

import com.cytaza.android2.signal.SignalFactory;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

/**
 * Injects the static fields of {@link SignalingHashMap}.
 */
public final class SignalingHashMap$$StaticInjection extends StaticInjection {

    private Binding<SignalFactory> _signalFactory;


    public SignalingHashMap$$StaticInjection() {
    }

    /**
     * Uses a {@link dagger.internal.Linker} to find the dependencies
     * which will be injected into the static fields of {@link SignalingHashMap}.
     */
    @Override
    public void attach(Linker linker) {
        // Resolves the SignalFactory binding and names SignalingHashMap as the class that requires
        // it. This must run before inject.
        _signalFactory = (Binding<SignalFactory>)
            linker.requestBinding("com.cytaza.android2.signal.SignalFactory",
                SignalingHashMap.class,
                getClass().getClassLoader());

    }

    /**
     * Sets the {@code _signalFactory} static field to the {@link SignalFactory}
     * object {@link dagger.internal.Linker} created.
     */
    @Override
    public void inject() {
        // This must happen before any SignalingHashMap is constructed, because its signal field
        // initialisers call the factory.
        SignalingHashMap._signalFactory = _signalFactory.get();
    }

}

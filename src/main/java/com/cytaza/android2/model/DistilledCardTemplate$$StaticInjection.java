/*
 * attach resolves the SignalFactory binding, and inject then stores it in DistilledCardTemplate's
 * static factory field.
 */
package com.cytaza.android2.model;

import com.cytaza.android2.signal.SignalFactory;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

/**
 * Provides static injection for DistilledCardTemplate
 */
public final class DistilledCardTemplate$$StaticInjection extends StaticInjection {
    private Binding<SignalFactory> _signalFactory;

    @Override
    public void attach(final Linker linker) {
        _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.cytaza.android2.signal.SignalFactory", DistilledCardTemplate.class,
                getClass().getClassLoader());
    }

    @Override
    public void inject() {
        // This must run before any DistilledCardTemplate is constructed, because each new
        // instance's field initializer calls createSignal on this factory.
        DistilledCardTemplate._signalFactory = _signalFactory.get();
    }
}

/*
 * Provides LocalSettingsReader through constructor injection. attach resolves the Context binding,
 * and getDependencies lists it among the bindings that get needs. get passes that Context to the
 * constructor; this adapter does no members injection.
 */
package com.cytaza.android2.configuration;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding} of {@link LocalSettingsReader}.
 */
public final class LocalSettingsReader$$InjectAdapter extends Binding<LocalSettingsReader> implements Provider<LocalSettingsReader> {
    private Binding<Context> context;

    public LocalSettingsReader$$InjectAdapter() {
        super("com.cytaza.android2.configuration.LocalSettingsReader", "members/com.cytaza.android2.configuration.LocalSettingsReader", true, LocalSettingsReader.class);
    }

    @Override
    public void attach(Linker linker) {
        context = (Binding<Context>)linker.requestBinding("android.content.Context", LocalSettingsReader.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Context goes into getBindings rather than injectMembersBindings because it is consumed
        // by the constructor, not assigned to a field.
        getBindings.add(context);
    }

    @Override
    public LocalSettingsReader get() {
        LocalSettingsReader result = new LocalSettingsReader(context.get());
        return result;
    }

}

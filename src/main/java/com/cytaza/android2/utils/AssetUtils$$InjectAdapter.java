/*
 * Dagger binding that builds AssetUtils by constructor injection, passing in the Context binding
 * obtained in attach(); attach() must run before get().
 */
package com.cytaza.android2.utils;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class AssetUtils$$InjectAdapter extends Binding<com.cytaza.android2.utils.AssetUtils> implements Provider<com.cytaza.android2.utils.AssetUtils> {
    private Binding<Context> context;

    public AssetUtils$$InjectAdapter() {
        super("com.cytaza.android2.utils.AssetUtils", "members/com.cytaza.android2.utils.AssetUtils", true, com.cytaza.android2.utils.AssetUtils.class);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
        context = (Binding<Context>)linker.requestBinding("android.content.Context", com.cytaza.android2.utils.AssetUtils.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Listed in getBindings because the Context is a constructor argument needed to create the
        // instance, not an injected field.
        getBindings.add(context);
    }

    @Override
    public com.cytaza.android2.utils.AssetUtils get() {
        // This method creates a new instance on each call; the singleton flag passed to super is
        // what marks the binding for reuse.
        com.cytaza.android2.utils.AssetUtils result = new com.cytaza.android2.utils.AssetUtils(context.get());
        return result;
    }
}

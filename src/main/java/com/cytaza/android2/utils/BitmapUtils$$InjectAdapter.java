package com.cytaza.android2.utils;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A {@code Binding<BitmapUtils>} implementation which satisfies
 * injection requirements for {@code BitmapUtils} instances.
 */
public final class BitmapUtils$$InjectAdapter extends Binding<BitmapUtils> implements Provider<BitmapUtils> {

    public BitmapUtils$$InjectAdapter() {
        // The keys name the provided type and its members, and true marks the binding as
        // singleton-scoped.
        super("com.cytaza.android2.utils.BitmapUtils", "members/com.cytaza.android2.utils.BitmapUtils", true, BitmapUtils.class);
    }

    @Override
    public BitmapUtils get() {
        // BitmapUtils has no injected members, so a constructor call is all it needs. get() itself
        // never caches.
        BitmapUtils result = new BitmapUtils();
        return result;
    }
}

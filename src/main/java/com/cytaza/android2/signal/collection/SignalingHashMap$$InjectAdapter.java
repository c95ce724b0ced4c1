/*
 * Dagger binding for SignalingHashMap. The false flag leaves it unscoped, so each get() returns a
 * new empty map. The map's static _signalFactory has to be injected first, because its signal
 * fields are initialized from it.
 */
package com.cytaza.android2.signal.collection;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class SignalingHashMap$$InjectAdapter extends Binding<SignalingHashMap> implements Provider<SignalingHashMap> {

    /**
     * Creates a new binding to {@link SignalingHashMap}.
     */
    public SignalingHashMap$$InjectAdapter() {
        super("com.cytaza.android2.signal.collection.SignalingHashMap<K, V>",
                "members/com.cytaza.android2.signal.collection.SignalingHashMap", false,
                SignalingHashMap.class);
    }

    /**
     * Returns a new {@link SignalingHashMap} instance.
     */
    @Override
    public SignalingHashMap get() {
        SignalingHashMap result = new SignalingHashMap();
        return result;
    }

}

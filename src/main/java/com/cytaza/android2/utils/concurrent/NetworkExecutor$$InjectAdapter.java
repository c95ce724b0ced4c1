/*
 * Dagger binding for NetworkExecutor; get() builds the executor, and the true flag marks the
 * binding singleton, so the object graph keeps and reuses one instance.
 */
package com.cytaza.android2.utils.concurrent;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class NetworkExecutor$$InjectAdapter
        extends Binding<NetworkExecutor>
        implements Provider<NetworkExecutor> {
    public NetworkExecutor$$InjectAdapter() {
        super("com.cytaza.android2.utils.concurrent.NetworkExecutor", "members/com.cytaza.android2.utils.concurrent.NetworkExecutor", true, NetworkExecutor.class);
    }

    @Override
    public NetworkExecutor get() {
        NetworkExecutor result = new NetworkExecutor();
        return result;
    }
}

/*
 * Dagger binding that hands out DpsDownloadRunnableFactory instances; the factory has no injected
 * fields, so there is no attach or dependency step and get just calls the constructor.
 */
package com.cytaza.android2.downloadmanager;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class DpsDownloadRunnableFactory$$InjectAdapter extends Binding<DpsDownloadRunnableFactory> implements Provider<DpsDownloadRunnableFactory> {

    public DpsDownloadRunnableFactory$$InjectAdapter() {
        super("com.cytaza.android2.downloadmanager.DpsDownloadRunnableFactory", "members/com.cytaza.android2.downloadmanager.DpsDownloadRunnableFactory", true, DpsDownloadRunnableFactory.class);
    }

    @Override
    public DpsDownloadRunnableFactory get() {
        DpsDownloadRunnableFactory result = new DpsDownloadRunnableFactory();
        return result;
    }
}

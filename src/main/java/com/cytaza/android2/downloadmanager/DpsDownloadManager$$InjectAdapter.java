/*
 * Dagger binding that builds DpsDownloadManager and fills its two injected fields. attach looks up
 * the bindings for the runnable factory and the logging service by key through the linker, and
 * getDependencies reports both as members-injection dependencies. get constructs the manager and
 * then runs injectMembers on it. attach must run before get or injectMembers, because both read
 * the binding fields it sets.
 */
package com.cytaza.android2.downloadmanager;

import com.cytaza.android2.logging.LoggingService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class DpsDownloadManager$$InjectAdapter extends Binding<DpsDownloadManager> implements MembersInjector<DpsDownloadManager>, Provider<DpsDownloadManager> {
    private Binding<DpsDownloadRunnableFactory> _downloadRunnableFactory;
    private Binding<LoggingService> _loggingService;

    public DpsDownloadManager$$InjectAdapter() {
        // Passes the provider key, the members-injection key, true to mark the binding a
        // singleton, and the class that requires it.
        super("com.cytaza.android2.downloadmanager.DpsDownloadManager", "members/com.cytaza.android2.downloadmanager.DpsDownloadManager", true, DpsDownloadManager.class);
    }

    @Override
    public void attach(Linker linker) {
        _downloadRunnableFactory = (Binding<DpsDownloadRunnableFactory>)linker.requestBinding("com.cytaza.android2.downloadmanager.DpsDownloadRunnableFactory", DpsDownloadManager.class, getClass().getClassLoader());
        _loggingService = (Binding<LoggingService>)linker.requestBinding("com.cytaza.android2.logging.LoggingService", DpsDownloadManager.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_downloadRunnableFactory);
        injectMembersBindings.add(_loggingService);
    }

    @Override
    public DpsDownloadManager get() {
        DpsDownloadManager result = new DpsDownloadManager();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(DpsDownloadManager object) {
        // Each get call resolves the dependency through its own binding, so the manager receives
        // whatever instance that binding hands out.
        object._downloadRunnableFactory = _downloadRunnableFactory.get();
        object._loggingService = _loggingService.get();
    }
}

/*
 * Dagger binding that builds ActivityLifecycleService by constructor injection. attach() looks up
 * the MainApplication and SignalFactory bindings from the linker, and getDependencies() reports
 * both as needed for construction. get() passes their current values to the constructor, so
 * attach() must run before get().
 */
package com.cytaza.android2.utils;

import com.cytaza.android2.MainApplication;
import com.cytaza.android2.signal.SignalFactory;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class ActivityLifecycleService$$InjectAdapter extends Binding<ActivityLifecycleService> implements Provider<ActivityLifecycleService> {
    /**
     * Filled in by attach() and null until then, so get() depends on attach() having run.
     */
    private Binding<MainApplication> app;
    private Binding<SignalFactory> signalFactory;

    public ActivityLifecycleService$$InjectAdapter() {
        super("com.cytaza.android2.utils.ActivityLifecycleService", "members/com.cytaza.android2.utils.ActivityLifecycleService", true, com.cytaza.android2.utils.ActivityLifecycleService.class);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
        app = (Binding<com.cytaza.android2.MainApplication>)linker.requestBinding("com.cytaza.android2.MainApplication", com.cytaza.android2.utils.ActivityLifecycleService.class, getClass().getClassLoader());
        signalFactory = (Binding<com.cytaza.android2.signal.SignalFactory>)linker.requestBinding("com.cytaza.android2.signal.SignalFactory", com.cytaza.android2.utils.ActivityLifecycleService.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Both go in getBindings rather than injectMembersBindings because they are constructor
        // arguments, not injected fields.
        getBindings.add(app);
        getBindings.add(signalFactory);
    }

    @Override
    public ActivityLifecycleService get() {
        ActivityLifecycleService result = new ActivityLifecycleService(app.get(), signalFactory.get());
        return result;
    }
}

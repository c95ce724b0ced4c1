/*
 * Dagger binding that fills the three injected fields of RefreshProductIdsOperation and then runs
 * the members injector for Operation. attach must run before getDependencies and injectMembers,
 * because the four bindings stay null until attach has resolved them.
 */
package com.cytaza.android2.operation.article;

import com.cytaza.android2.configuration.SettingsService;
import com.cytaza.android2.logging.LoggingService;
import com.cytaza.android2.operation.Operation;
import com.cytaza.android2.utils.HttpUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A Dagger Injector for {@link com.cytaza.android2.operation.article.RefreshProductIdsOperation} that injects
 * package-private fields.
 */
public final class RefreshProductIdsOperation$$InjectAdapter extends Binding<RefreshProductIdsOperation> implements MembersInjector<RefreshProductIdsOperation> {
    private Binding<SettingsService> _settingsService;
    private Binding<HttpUtils> _httpUtils;
    private Binding<LoggingService> _loggingService;
    private Binding<Operation> supertype;

    /**
     * A null provide key means this binding only injects members into an existing instance and
     * never constructs one; the false marks it as not a singleton.
     */
    public RefreshProductIdsOperation$$InjectAdapter() {
        super(null, "members/com.cytaza.android2.operation.article.RefreshProductIdsOperation", false, RefreshProductIdsOperation.class);
    }

    /**
     * Used internally to link bindings/providers together at run time
     * according to their dependency graph.
     */
    @Override
    public void attach(Linker linker) {
        // Each dependency is requested by its type's key, with this class as the requester. The
        // supertype request uses Operation's members key, so fields declared in Operation are
        // injected too.
        _settingsService = (Binding<SettingsService>) linker.requestBinding("com.cytaza.android2.configuration.SettingsService", RefreshProductIdsOperation.class, getClass().getClassLoader());
        _httpUtils = (Binding<HttpUtils>) linker.requestBinding("com.cytaza.android2.utils.HttpUtils", RefreshProductIdsOperation.class, getClass().getClassLoader());
        _loggingService = (Binding<LoggingService>) linker.requestBinding("com.cytaza.android2.logging.LoggingService", RefreshProductIdsOperation.class, getClass().getClassLoader());
        supertype = (Binding<Operation>) linker.requestBinding("members/com.cytaza.android2.operation.Operation", RefreshProductIdsOperation.class, getClass().getClassLoader(), false, true);
    }

    /**
     * Used internally to obtain dependency information,
     * such as for cyclical graph detection.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All four are member-injection dependencies and none is needed to construct the object,
        // so getBindings is left untouched.
        injectMembersBindings.add(_settingsService);
        injectMembersBindings.add(_httpUtils);
        injectMembersBindings.add(_loggingService);
        injectMembersBindings.add(supertype);
    }

    @Override
    public void injectMembers(RefreshProductIdsOperation object) {
        // This class's own fields are set first, and then the supertype's injector handles
        // Operation's fields.
        object._settingsService = _settingsService.get();
        object._httpUtils = _httpUtils.get();
        object._loggingService = _loggingService.get();
        supertype.injectMembers(object);
    }

}

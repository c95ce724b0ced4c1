/*
 * Dagger binding that builds AlertUtils by field injection. attach() requests bindings for
 * PreferencesService, NetworkUtils and ThreadUtils, and getDependencies() lists them as
 * members-injection dependencies. get() calls the no-argument constructor and then
 * injectMembers(), which assigns each binding's value to the matching package-private field.
 * attach() must have run before get() or injectMembers(), since the binding fields start null.
 */
package com.cytaza.android2.utils;

import com.cytaza.android2.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class AlertUtils$$InjectAdapter extends Binding<com.cytaza.android2.utils.AlertUtils> implements MembersInjector<com.cytaza.android2.utils.AlertUtils>, Provider<com.cytaza.android2.utils.AlertUtils> {
    private Binding<com.cytaza.android2.utils.PreferencesService> _preferencesService;
    private Binding<com.cytaza.android2.utils.NetworkUtils> _networkUtils;
    private Binding<ThreadUtils> _threadUtils;

    public AlertUtils$$InjectAdapter() {
        super("com.cytaza.android2.utils.AlertUtils", "members/com.cytaza.android2.utils.AlertUtils", true, com.cytaza.android2.utils.AlertUtils.class);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
        _preferencesService = (Binding<com.cytaza.android2.utils.PreferencesService>)linker.requestBinding("com.cytaza.android2.utils.PreferencesService", com.cytaza.android2.utils.AlertUtils.class, getClass().getClassLoader());
        _networkUtils = (Binding<com.cytaza.android2.utils.NetworkUtils>)linker.requestBinding("com.cytaza.android2.utils.NetworkUtils", com.cytaza.android2.utils.AlertUtils.class, getClass().getClassLoader());
        _threadUtils = (Binding<ThreadUtils>)linker.requestBinding("com.cytaza.android2.utils.concurrent.ThreadUtils", com.cytaza.android2.utils.AlertUtils.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Listed under injectMembersBindings, not getBindings, because the constructor needs none
        // of them; they are needed only when the fields are filled.
        injectMembersBindings.add(_preferencesService);
        injectMembersBindings.add(_networkUtils);
        injectMembersBindings.add(_threadUtils);
    }

    @Override
    public com.cytaza.android2.utils.AlertUtils get() {
        com.cytaza.android2.utils.AlertUtils result = new com.cytaza.android2.utils.AlertUtils();
        // The fields are set after construction, so the AlertUtils constructor cannot use them.
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(com.cytaza.android2.utils.AlertUtils object) {
        // Direct field writes work because this adapter is in the same package as AlertUtils and
        // the fields are package-private.
        object._preferencesService = _preferencesService.get();
        object._networkUtils = _networkUtils.get();
        object._threadUtils = _threadUtils.get();
    }

}

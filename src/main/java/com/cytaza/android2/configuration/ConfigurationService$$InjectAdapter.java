/*
 * Creates ConfigurationService for Dagger by field injection. attach looks up the bindings for
 * ConfigurationParser, SharedPreferencesFactory and HttpUtils, and getDependencies reports all
 * three as members-injection dependencies. get calls the no-argument constructor and then
 * injectMembers, which writes each binding's instance into the service's package-visible fields.
 * attach has to run before get or injectMembers, because all three bindings are null until then.
 */
package com.cytaza.android2.configuration;

import com.cytaza.android2.utils.HttpUtils;
import com.cytaza.android2.utils.SharedPreferencesFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding} of {@link ConfigurationService}.
 */
public final class ConfigurationService$$InjectAdapter extends Binding<ConfigurationService> implements MembersInjector<ConfigurationService>, Provider<ConfigurationService> {
    private Binding<ConfigurationParser> _configParser;
    private Binding<SharedPreferencesFactory> _sharedPreferencesFactory;
    private Binding<HttpUtils> _httpUtils;

    public ConfigurationService$$InjectAdapter() {
        // The first key is used when the service itself is requested and the members/ key when
        // only its fields are injected. true makes the binding a singleton.
        super("com.cytaza.android2.configuration.ConfigurationService", "members/com.cytaza.android2.configuration.ConfigurationService", true, ConfigurationService.class);
    }

    @Override
    public void attach(Linker linker) {
        _configParser = (Binding<ConfigurationParser>)linker.requestBinding("com.cytaza.android2.configuration.ConfigurationParser", ConfigurationService.class, getClass().getClassLoader());
        _sharedPreferencesFactory = (Binding<SharedPreferencesFactory>)linker.requestBinding("com.cytaza.android2.utils.SharedPreferencesFactory", ConfigurationService.class, getClass().getClassLoader());
        _httpUtils = (Binding<HttpUtils>)linker.requestBinding("com.cytaza.android2.utils.HttpUtils", ConfigurationService.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_configParser);
        injectMembersBindings.add(_sharedPreferencesFactory);
        injectMembersBindings.add(_httpUtils);
    }

    @Override
    public ConfigurationService get() {
        ConfigurationService result = new ConfigurationService();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(ConfigurationService object) {
        // The fields are assigned only after construction, so the service's constructor cannot
        // rely on them.
        object._configParser = _configParser.get();
        object._sharedPreferencesFactory = _sharedPreferencesFactory.get();
        object._httpUtils = _httpUtils.get();
    }

}

/*
 * Builds ConfigurationParser instances for Dagger's object graph. attach resolves the members
 * binding of BaseXmlParser, and getDependencies reports it. get constructs a parser and runs
 * injectMembers, which hands all member injection to that superclass binding. attach has to run
 * before get or injectMembers, because supertype stays null until then.
 */
package com.cytaza.android2.configuration;

import com.cytaza.android2.utils.BaseXmlParser;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding} of {@link ConfigurationParser}.
 */
public final class ConfigurationParser$$InjectAdapter extends Binding<ConfigurationParser> implements MembersInjector<ConfigurationParser>, Provider<ConfigurationParser> {
    private Binding<BaseXmlParser> supertype;

    public ConfigurationParser$$InjectAdapter() {
        // The true flag marks the binding as a singleton, which matches the @Singleton annotation
        // on ConfigurationParser.
        super("com.cytaza.android2.configuration.ConfigurationParser", "members/com.cytaza.android2.configuration.ConfigurationParser", true, ConfigurationParser.class);
    }

    @Override
    public void attach(Linker linker) {
        supertype = (Binding<BaseXmlParser>)linker.requestBinding("members/com.cytaza.android2.utils.BaseXmlParser", ConfigurationParser.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(supertype);
    }

    @Override
    public ConfigurationParser get() {
        ConfigurationParser result = new ConfigurationParser();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(ConfigurationParser object) {
        supertype.injectMembers(object);
    }

}

/*
 * Dagger binding that builds AmasParser by field injection. attach() requests the Jackson
 * JsonFactory and EntityFactory bindings, and getDependencies() lists them as members-injection
 * dependencies. get() constructs the parser with its empty constructor and then calls
 * injectMembers() to set both fields. attach() has to run first, or the binding fields are still
 * null.
 */
package com.cytaza.android2.utils;

import com.fasterxml.jackson.core.JsonFactory;
import com.cytaza.android2.model.factory.EntityFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class AmasParser$$InjectAdapter extends Binding<com.cytaza.android2.utils.AmasParser> implements MembersInjector<com.cytaza.android2.utils.AmasParser>, Provider<com.cytaza.android2.utils.AmasParser> {
    private Binding<JsonFactory> _jsonFactory;
    private Binding<EntityFactory> _entityFactory;

    public AmasParser$$InjectAdapter() {
        super("com.cytaza.android2.utils.AmasParser", "members/com.cytaza.android2.utils.AmasParser", true, com.cytaza.android2.utils.AmasParser.class);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
        _jsonFactory = (Binding<JsonFactory>)linker.requestBinding("com.fasterxml.jackson.core.JsonFactory", com.cytaza.android2.utils.AmasParser.class, getClass().getClassLoader());
        _entityFactory = (Binding<EntityFactory>)linker.requestBinding("com.cytaza.android2.model.factory.EntityFactory", com.cytaza.android2.utils.AmasParser.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Reported as members-injection dependencies because the parser's constructor takes no
        // arguments.
        injectMembersBindings.add(_jsonFactory);
        injectMembersBindings.add(_entityFactory);
    }

    @Override
    public com.cytaza.android2.utils.AmasParser get() {
        com.cytaza.android2.utils.AmasParser result = new com.cytaza.android2.utils.AmasParser();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(com.cytaza.android2.utils.AmasParser object) {
        // Assigns package-private fields directly, which relies on the adapter being in the
        // parser's package.
        object._jsonFactory = _jsonFactory.get();
        object._entityFactory = _entityFactory.get();
    }

}

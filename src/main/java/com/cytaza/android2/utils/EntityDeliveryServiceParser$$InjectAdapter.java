/*
 * A Dagger binding that creates EntityDeliveryServiceParser and fills its package-visible
 * _jsonFactory field. attach looks up the JsonFactory binding, getDependencies reports it as a
 * members dependency, and get calls the no-argument constructor before injecting.
 */
package com.cytaza.android2.utils;

import com.fasterxml.jackson.core.JsonFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Singleton binding for EntityDeliveryServiceParser; _jsonFactory is field-injected.
 */
public final class EntityDeliveryServiceParser$$InjectAdapter extends Binding<EntityDeliveryServiceParser> implements MembersInjector<EntityDeliveryServiceParser>, Provider<EntityDeliveryServiceParser> {
    private Binding<JsonFactory> _jsonFactory;

    public EntityDeliveryServiceParser$$InjectAdapter() {
        // The first key is the provision key and the second the members-injection key for the same
        // class.
        super("com.cytaza.android2.utils.EntityDeliveryServiceParser", "members/com.cytaza.android2.utils.EntityDeliveryServiceParser", true, EntityDeliveryServiceParser.class);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
        // The JsonFactory binding is requested by class name, naming EntityDeliveryServiceParser
        // as the class that requires it.
        _jsonFactory = (Binding<JsonFactory>) linker.requestBinding("com.fasterxml.jackson.core.JsonFactory", EntityDeliveryServiceParser.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_jsonFactory);
    }

    @Override
    public EntityDeliveryServiceParser get() {
        EntityDeliveryServiceParser result = new EntityDeliveryServiceParser();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(EntityDeliveryServiceParser object) {
        // Needs attach to have run first; before that _jsonFactory is null.
        object._jsonFactory = _jsonFactory.get();
    }
}

/*
 * Dagger binding that both creates and field-injects Layout instances. attach resolves bindings
 * for the entity parser, the entity factory and the signal factory, plus the members binding of
 * the Entity superclass. getDependencies reports these to the graph. get builds a Layout with its
 * no-arg constructor and hands it to injectMembers, which fills this class's three fields and then
 * delegates to the superclass binding. attach must run before get or injectMembers, because the
 * binding fields start out null.
 */
package com.cytaza.android2.model;

import com.cytaza.android2.model.factory.EntityFactory;
import com.cytaza.android2.signal.SignalFactory;
import com.cytaza.android2.utils.EntityDeliveryServiceParser;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger adapter for com.cytaza.android2.model.Layout
 */
public final class Layout$$InjectAdapter extends Binding<Layout> implements MembersInjector<Layout>, Provider<Layout> {
    private Binding<EntityDeliveryServiceParser> _entityParser;
    private Binding<EntityFactory> _entityFactory;
    private Binding<SignalFactory> _signalFactory;
    private Binding<Entity> supertype;

    /**
     * The false flag marks this binding as not a singleton, so each get call returns a new Layout.
     */
    public Layout$$InjectAdapter() {
        super("com.cytaza.android2.model.Layout", "members/com.cytaza.android2.model.Layout", false, Layout.class);
    }

    @Override
    public void attach(Linker linker) {
        _entityParser = (Binding<EntityDeliveryServiceParser>) linker.requestBinding("com.cytaza.android2.utils.EntityDeliveryServiceParser", Layout.class, getClass().getClassLoader());
        _entityFactory = (Binding<EntityFactory>) linker.requestBinding("com.cytaza.android2.model.factory.EntityFactory", Layout.class, getClass().getClassLoader());
        _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.cytaza.android2.signal.SignalFactory", Layout.class, getClass().getClassLoader());
        // Requests only the members-injection key of Entity, so inherited injected fields are
        // filled without constructing an Entity; the false flag lets Entity have no injected
        // members of its own.
        supertype = (Binding<Entity>) linker.requestBinding("members/com.cytaza.android2.model.Entity", Layout.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_entityParser);
        injectMembersBindings.add(_entityFactory);
        injectMembersBindings.add(_signalFactory);
        injectMembersBindings.add(supertype);
    }

    @Override
    public Layout get() {
        Layout result = new Layout();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(Layout object) {
        object._entityParser = _entityParser.get();
        object._entityFactory = _entityFactory.get();
        object._signalFactory = _signalFactory.get();
        // Runs after this class's own fields are set, so Entity's fields are filled on the same
        // object.
        supertype.injectMembers(object);
    }

}

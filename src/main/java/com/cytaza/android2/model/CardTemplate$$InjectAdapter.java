/*
 * Builds CardTemplate instances and fills their injected members for Dagger's runtime linker.
 * attach looks up two bindings: the EntityDeliveryServiceParser provider and the members injector
 * of the Entity supertype. getDependencies reports both as members-injection dependencies. get
 * creates a template with the no-arg constructor and then runs injectMembers, so attach must run
 * before get or injectMembers.
 */
package com.cytaza.android2.model;

import com.cytaza.android2.utils.EntityDeliveryServiceParser;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger generated injection adapter.
 */
public final class CardTemplate$$InjectAdapter extends Binding<CardTemplate> implements MembersInjector<CardTemplate>, Provider<CardTemplate> {
    private Binding<EntityDeliveryServiceParser> _entityParser;
    private Binding<Entity> supertype;

    public CardTemplate$$InjectAdapter() {
        // The first key serves provider requests and the "members/" key serves injection into
        // existing objects; false marks it as not a singleton, so each get builds a new template.
        super("com.cytaza.android2.model.CardTemplate", "members/com.cytaza.android2.model.CardTemplate", false, CardTemplate.class);
    }

    @Override
    public void attach(Linker linker) {
        _entityParser = (Binding<EntityDeliveryServiceParser>) linker.requestBinding("com.cytaza.android2.utils.EntityDeliveryServiceParser", CardTemplate.class, getClass().getClassLoader());
        // The "members/" key requests Entity's members injector rather than a provider, so the
        // superclass's injected fields can be filled too.
        supertype = (Binding<Entity>) linker.requestBinding("members/com.cytaza.android2.model.Entity", CardTemplate.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_entityParser);
        injectMembersBindings.add(supertype);
    }

    @Override
    public CardTemplate get() {
        CardTemplate result = new CardTemplate();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(CardTemplate object) {
        object._entityParser = _entityParser.get();
        // The parser field is set first, then the Entity supertype binding fills the inherited
        // injected fields on the same object.
        supertype.injectMembers(object);
    }
}

/*
 * Dagger binding that creates ContentElement objects and fills the injectable fields of existing
 * ones. The linker must call attach before get or injectMembers, because both read the bindings
 * that attach resolves. getDependencies then reports those bindings so the graph can link them.
 * get builds the object through the no-argument constructor and then reuses injectMembers.
 */
package com.cytaza.android2.model;

import com.cytaza.android2.entitlement.EntitlementService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Provides ContentElement Injection
 */
public final class ContentElement$$InjectAdapter extends Binding<ContentElement> implements MembersInjector<ContentElement>, Provider<ContentElement> {
    private Binding<EntitlementService> _entitlementService;
    private Binding<Entity> supertype;

    public ContentElement$$InjectAdapter() {
        // The arguments are the provider key, the members key, false for not a singleton, and the
        // class that requires the binding, so each get returns a new object.
        super("com.cytaza.android2.model.ContentElement<T>", "members/com.cytaza.android2.model.ContentElement", false, ContentElement.class);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void attach(final Linker linker) {
        _entitlementService = (Binding<EntitlementService>) linker.requestBinding("com.cytaza.android2.entitlement.EntitlementService", ContentElement.class, getClass().getClassLoader());
        supertype = (Binding<Entity>) linker.requestBinding("members/com.cytaza.android2.model.Entity", ContentElement.class,
                    getClass().getClassLoader(), false, true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void getDependencies(final Set<Binding<?>> getBindings, final Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_entitlementService);
        injectMembersBindings.add(supertype);
    }

    @Override
    public ContentElement get() {
        final ContentElement result = new ContentElement();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(final ContentElement object) {
        object._entitlementService = _entitlementService.get();
        // Delegating to the Entity members binding fills the inherited injectable fields after
        // this class's own field is set.
        supertype.injectMembers(object);
    }
}

/*
 * Dagger binding that supplies a new DistilledCardTemplate on each get call. It requests no
 * bindings, so nothing needs attaching before use.
 */
package com.cytaza.android2.model;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * Provides injection for DistilledCardTemplate
 */
public final class DistilledCardTemplate$$InjectAdapter extends Binding<DistilledCardTemplate> implements Provider<DistilledCardTemplate> {

    public DistilledCardTemplate$$InjectAdapter() {
        // false marks the binding as not a singleton.
        super("com.cytaza.android2.model.DistilledCardTemplate", "members/com.cytaza.android2.model.DistilledCardTemplate", false, DistilledCardTemplate.class);
    }

    @Override
    public DistilledCardTemplate get() {
        return new DistilledCardTemplate();
    }
}

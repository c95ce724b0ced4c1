/*
 * attach resolves the ModelObjectCache binding, and inject writes it into ContentElement's static
 * cache field, which the static cache lookups read. attach must run before inject.
 */
package com.cytaza.android2.model;

import com.cytaza.android2.persistence.ModelObjectCache;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

/**
 * Supports static injection for ContentElement
 */
public final class ContentElement$$StaticInjection extends StaticInjection {
    private Binding<ModelObjectCache> _modelObjectCache;

    @Override
    public void attach(final Linker linker) {
        _modelObjectCache = (Binding<ModelObjectCache>) linker.requestBinding("com.cytaza.android2.persistence.ModelObjectCache", ContentElement.class,
                getClass().getClassLoader());
    }

    @Override
    public void inject() {
        // One write serves every ContentElement, since the field is static.
        ContentElement._modelObjectCache = _modelObjectCache.get();
    }
}

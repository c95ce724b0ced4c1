/*
 * Fills Article's two static fields from the object graph: attach() resolves the bindings, then
 * inject() assigns them. inject() must run before Article's descriptor constructor calls
 * _entityFactory or getDao() calls _persistenceManager, since both read these statics.
 */
package com.cytaza.android2.model;

import com.cytaza.android2.model.factory.EntityFactory;
import com.cytaza.android2.persistence.PersistenceManager;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

public final class Article$$StaticInjection extends StaticInjection
{
    private Binding<PersistenceManager> _persistenceManager;
    private Binding<EntityFactory> _entityFactory;

    @Override
    public void attach(Linker linker)
    {
        _persistenceManager = (Binding<PersistenceManager>)linker.requestBinding("com.cytaza.android2.persistence.PersistenceManager", Article.class, getClass().getClassLoader());
        _entityFactory = (Binding<EntityFactory>)linker.requestBinding("com.cytaza.android2.model.factory.EntityFactory", Article.class, getClass().getClassLoader());
    }

    @Override
    public void inject()
    {
        Article._persistenceManager = _persistenceManager.get();
        Article._entityFactory = _entityFactory.get();
    }
}

package com.cytaza.android2.persistence;

import com.j256.ormlite.dao.ReferenceObjectCache;

import dagger.ObjectGraph;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ModelObjectCache extends ReferenceObjectCache
{
    @Inject
    ObjectGraph applicationGraph;

    @Inject
    public ModelObjectCache()
    {
        // true makes ReferenceObjectCache hold weak references, so cached entries can be
        // garbage-collected once nothing else refers to them.
        super(true);
    }

    @Override
    public <T, ID> void put(final Class<T> clazz, final ID id, final T data)
    {
        final T cachedData = get(clazz, id);

        // Putting the same instance again does nothing, so injection and postConstruct run at most
        // once per stored instance.
        if (cachedData != data)
        {
            // New data. (Notice that referential equality is verified)
            super.put(clazz, id, data);

            // Injection runs first so that postConstruct can use injected fields.
            if ((data instanceof Persistent) && (((Persistent) data).shouldPostConstruct()))
            {
                // Initialize object with Dagger
                applicationGraph.inject(data);

                // Run post construct on the new object
                ((Persistent) data).postConstruct();
            }
        }
    }

    /**
     * Same identity check as put, but stores the object without Dagger injection or postConstruct.
     */
    public <T, ID> void silentPut(final Class<T> clazz, final ID id, final T data)
    {
        final T cachedData = get(clazz, id);

        if (cachedData != data)
        {
            // New data. (Notice that referential equality is verified)
            super.put(clazz, id, data);
        }
    }
}

/*
 * Loads a collection's elements at the given target synchronously and then saves the collection.
 */
package com.cytaza.android2.operation.collection;

import com.cytaza.android2.collectionview.controller.LoadAtTarget;
import com.cytaza.android2.model.Collection;
import com.cytaza.android2.operation.Operation;

public class CollectionLoadElementsOperation extends Operation<Void>
{
    private final Collection _collection;
    private final LoadAtTarget _loadAtTarget;
    
    public CollectionLoadElementsOperation(Collection collection, LoadAtTarget loadAtTarget)
    {
        super(true);
        _collection = collection;
        _loadAtTarget = loadAtTarget;
    }

    @Override
    protected void doWork() throws Throwable
    {
        // Loading comes before persist, so the saved state includes the newly loaded elements.
        _collection.loadAtSync(_loadAtTarget);
        _collection.persist();
    }
}

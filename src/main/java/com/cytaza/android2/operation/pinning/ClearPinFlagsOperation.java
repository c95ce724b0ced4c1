/*
 * Resets a collection's pin state to NONE under this operation's key and persists the change,
 * reporting the collection id as its thread description.
 */
package com.cytaza.android2.operation.pinning;

import com.cytaza.android2.model.FilteredCollection;
import com.cytaza.android2.operation.Operation;
import com.cytaza.android2.operation.OperationProgress;

public class ClearPinFlagsOperation extends Operation<OperationProgress>
{
    private final FilteredCollection _collection;
    private final String _collectionId;

    public ClearPinFlagsOperation(FilteredCollection collection)
    {
        super(true);

        _collection = collection;
        // Read once here so the thread description needs no later access to the collection.
        _collectionId = collection.getId();
    }

    @Override
    protected void doWork() throws Throwable
    {
        _collection.setPinState(_key, this, FilteredCollection.PinState.NONE);
        _collection.persist();
    }

    @Override
    public String getThreadDescription()
    {
        return _collectionId;
    }
}

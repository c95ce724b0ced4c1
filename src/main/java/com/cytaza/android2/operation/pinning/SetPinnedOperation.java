/*
 * Sets PINNED on a filtered collection and persists it, doing nothing if the flag is already set.
 */
package com.cytaza.android2.operation.pinning;

import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.model.FilteredCollection;
import com.cytaza.android2.operation.Operation;
import com.cytaza.android2.operation.OperationProgress;

/**
 * Setting PINNED flag on collection.
 */
public class SetPinnedOperation extends Operation<OperationProgress> {
    private final String _collectionId;
    private final FilteredCollection _collection;

    public SetPinnedOperation(final FilteredCollection collection) {
        super(true);

        _collection = collection;
        _collectionId = collection.getId();
    }

    @Override
    protected void doWork() throws Throwable {
        // If PINNED is already set, neither the state change nor the persist happens, so running
        // this again writes nothing.
        if (!_collection.isPinStateSet(FilteredCollection.PinState.PINNED)) {
            DpsLog.v(DpsLogCategory.PINNING, "Setting flag %s on Collection %s", FilteredCollection.PinState.PINNED, _collectionId);
            // Uses the same _key and operation arguments as the other pin-state operations.
            _collection.setPinState(_key, this, FilteredCollection.PinState.PINNED);
            _collection.persist();
        }
    }

    @Override
    public String getThreadDescription() {
        // Described by the collection id captured at construction.
        return _collectionId;
    }
}

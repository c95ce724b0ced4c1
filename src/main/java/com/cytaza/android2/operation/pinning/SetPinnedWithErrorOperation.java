/*
 * Sets PINNED_WITH_ERROR on a filtered collection and persists it, skipping both when that flag is
 * already set.
 */
package com.cytaza.android2.operation.pinning;

import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.model.FilteredCollection;
import com.cytaza.android2.operation.Operation;
import com.cytaza.android2.operation.OperationProgress;

/**
 * Setting PINNED_WITH_ERROR flag on collection.
 */
public class SetPinnedWithErrorOperation extends Operation<OperationProgress> {
    private final String _collectionId;
    private final FilteredCollection _collection;

    public SetPinnedWithErrorOperation(final FilteredCollection collection) {
        super(true);

        _collection = collection;
        _collectionId = collection.getId();
    }

    @Override
    protected void doWork() throws Throwable {
        // Guarded only by its own flag, so unlike the in-progress operation, a collection with
        // PINNED set is not excluded here.
        if (!_collection.isPinStateSet(FilteredCollection.PinState.PINNED_WITH_ERROR)) {
            DpsLog.v(DpsLogCategory.PINNING, "Setting flag %s on Collection %s", FilteredCollection.PinState.PINNED_WITH_ERROR, _collectionId);
            // Uses the same _key and operation arguments as the other pin-state operations, and is
            // persisted right after.
            _collection.setPinState(_key, this, FilteredCollection.PinState.PINNED_WITH_ERROR);
            _collection.persist();
        }
    }

    @Override
    public String getThreadDescription() {
        // Described by the collection id captured at construction.
        return _collectionId;
    }
}

/*
 * Sets PIN_IN_PROGRESS on a filtered collection and persists it. A collection that already has
 * PINNED set is left unchanged and nothing is written.
 */
package com.cytaza.android2.operation.pinning;

import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.model.FilteredCollection;
import com.cytaza.android2.operation.Operation;
import com.cytaza.android2.operation.OperationProgress;

/**
 * Setting PIN_IN_PROGRESS flag on collection.
 */
public class SetPinInProgressOperation extends Operation<OperationProgress> {
    private final String _collectionId;
    private final FilteredCollection _collection;

    public SetPinInProgressOperation(final FilteredCollection collection) {
        super(true);

        _collection = collection;
        _collectionId = collection.getId();
    }

    @Override
    protected void doWork() throws Throwable {
        // This check keeps a finished pin from being turned back into an in-progress one when
        // pinning is run again.
        if (!_collection.isPinStateSet(FilteredCollection.PinState.PINNED)) {
            DpsLog.v(DpsLogCategory.PINNING, "Setting flag %s on Collection %s", FilteredCollection.PinState.PIN_IN_PROGRESS, _collectionId);
            // Passes the base class's _key and this operation along with the new state.
            _collection.setPinState(_key, this, FilteredCollection.PinState.PIN_IN_PROGRESS);
            // Stores the new state right after the change; it is skipped together with it when
            // PINNED is already set.
            _collection.persist();
        }
    }

    @Override
    public String getThreadDescription() {
        // Uses the collection id captured in the constructor.
        return _collectionId;
    }
}

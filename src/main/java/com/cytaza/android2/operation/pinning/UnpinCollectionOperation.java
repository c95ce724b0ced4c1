package com.cytaza.android2.operation.pinning;

import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.model.ContentElement;
import com.cytaza.android2.model.FilteredCollection;
import com.cytaza.android2.model.Purgeable;
import com.cytaza.android2.model.joins.CollectionElement;
import com.cytaza.android2.operation.Operation;
import com.cytaza.android2.operation.OperationProgress;
import com.cytaza.android2.operation.purge.PurgeManager;
import com.cytaza.android2.signal.collection.ISignalingPagedChunk;

import java.util.List;

import javax.inject.Inject;

/**
 * Removing pin flag from collection.
 */
public class UnpinCollectionOperation extends Operation<OperationProgress> {
    private final String _collectionId;
    private final FilteredCollection _collection;

    @Inject
    PurgeManager _purgeManager;

    public UnpinCollectionOperation(FilteredCollection collection) {
        super(true);

        _collection = collection;
        _collectionId = collection.getId();
    }

    @Override
    protected void doWork() throws Throwable {
        DpsLog.v(DpsLogCategory.PINNING, "Clearing pin state on Collection %s", _collectionId);
        // Unconditional, unlike the setters: the pin state is cleared whatever it was before.
        _collection.setPinState(_key, this, FilteredCollection.PinState.NONE);
        // Persist pin changes before unregistering the purge blockers
        _collection.persist();

        // block purging until all the elements of the collection are unregistered
        _purgeManager.addPurgeOperationBlocker(this);

        // unregister all elements of the collection and the collection itself
        List<ISignalingPagedChunk> chunks = _collection.getChunks().getChunks();
        for (ISignalingPagedChunk chunk : chunks) {
            List<CollectionElement> collectionElements = chunk.getElements();
            for (CollectionElement collectionElement : collectionElements) {
                ContentElement contentElement = collectionElement.getContentElement();
                // Content elements that are not Purgeable are skipped; only Purgeable ones carry a
                // blocker to remove.
                if (contentElement instanceof Purgeable) {
                    // The collection is the blocker being removed from each of its elements.
                    _purgeManager.unregisterPurgeBlocker((Purgeable) contentElement, _collection, true, false);
                }
            }
        }
        // The collection's own blocker is removed last, after every element, while the operation
        // blocker still holds purging back.
        _purgeManager.unregisterPurgeBlocker(_collection, _collection, true, false);

        // we remove the purging block after the collection has been unregistered from all the elements
        _purgeManager.removePurgeOperationBlocker(this);
    }

    @Override
    public String getThreadDescription() {
        return _collectionId;
    }
}

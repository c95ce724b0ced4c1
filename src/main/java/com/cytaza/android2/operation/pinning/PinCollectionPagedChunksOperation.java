/*
 * Loads a collection's leading chunk page by page until the chunk reports it is complete. It waits
 * for each page load to end before checking again. After each success it reads the leading chunk
 * from the collection again. A failed page ends the operation with that load's error, and
 * checkForInterruption runs once per page so cancel or pause can stop the loop between loads.
 */
package com.cytaza.android2.operation.pinning;

import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.model.Collection;
import com.cytaza.android2.operation.Operation;
import com.cytaza.android2.operation.OperationProgress;
import com.cytaza.android2.operation.OperationState;
import com.cytaza.android2.operation.collection.CollectionLoadMoreElementsOperation;
import com.cytaza.android2.signal.collection.ISignalingPagedChunk;

/**
 * Loading all pages of a collection.
 */
public class PinCollectionPagedChunksOperation extends Operation<OperationProgress> {
    private final Collection _collection;
    private final String _collectionId;

    public PinCollectionPagedChunksOperation(Collection collection) {
        super(false);

        // Cancel and pause are allowed here; doWork checks for them before each page request.
        _isCancelable = true;
        _isPausable = true;

        _collection = collection;
        _collectionId = collection.getId();
    }

    @Override
    protected void doWork() throws Throwable {
        // Loading pages until the leading chunk is complete
        ISignalingPagedChunk leadingChunk = _collection.getLeadingChunk();
        // If the chunk is already complete, the loop is skipped and only the final sizes are
        // logged.
        while (!leadingChunk.isComplete()) {
            checkForInterruption();

            DpsLog.v(DpsLogCategory.PINNING, "Chunk size %d/%d. Fetching the next page of collection %s",
                    leadingChunk.currentSize(),
                    leadingChunk.totalSize(),
                    _collectionId);

            CollectionLoadMoreElementsOperation operation = _collection.loadMoreElements(leadingChunk, ISignalingPagedChunk.LoadMoreOption.NEXT);
            // Blocks until this page load ends, so pages are fetched strictly one at a time.
            operation.waitForCompletion();

            if (operation.getState() != OperationState.FAILED) {
                // Read again from the collection after every successful page instead of reusing
                // the previous reference.
                leadingChunk = _collection.getLeadingChunk();
            }
            else {
                Throwable operationThrowable = operation.getThrowable();
                // A failure with no throwable still fails this operation, using a generic message
                // that names the collection.
                if (operationThrowable == null) {
                    throw new Exception("Failed to fetch the next page of collection " + _collectionId);
                }
                throw operationThrowable;
            }
        }

        DpsLog.v(DpsLogCategory.PINNING, "Chunk size %d/%d. Finished fetching pages for collection %s",
                leadingChunk.currentSize(),
                leadingChunk.totalSize(),
                _collectionId);
    }

    @Override
    public String getThreadDescription() {
        return _collectionId;
    }
}

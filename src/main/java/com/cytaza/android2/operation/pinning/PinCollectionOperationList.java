/*
 * Runs four steps that pin a filtered collection: flag it as pin-in-progress, load all its pages,
 * download its elements, then flag it as pinned. The OperationList base reads the steps from
 * getItems. Each step's needsToPerformOperation checks the collection's pin state at the time it
 * is asked, so a step runs only when the collection is in the state that step expects.
 * _operationFactory is injected after construction and must be set before the element-download
 * step is submitted.
 */
package com.cytaza.android2.operation.pinning;

import com.cytaza.android2.model.Collection;
import com.cytaza.android2.model.FilteredCollection;
import com.cytaza.android2.model.joins.CollectionElement;
import com.cytaza.android2.operation.Operation;
import com.cytaza.android2.operation.OperationFactory;
import com.cytaza.android2.operation.OperationList;
import com.cytaza.android2.operation.OperationProgress;

import javax.inject.Inject;

public class PinCollectionOperationList extends OperationList
{
    private final CollectionElement _collectionElement;
    private final FilteredCollection _collection;
    @Inject
    OperationFactory _operationFactory;

    public PinCollectionOperationList(CollectionElement collectionElement, FilteredCollection collection)
    {
        _collectionElement = collectionElement;
        _collection = collection;
    }

    public Collection getCollection()
    {
        return _collection;
    }

    @Override
    protected OperationListItem[] getItems()
    {
        OperationListItem setPinInProgress = new OperationListItem()
        {
            @Override
            public boolean needsToPerformOperation()
            {
                // Runs for a collection with no pin yet (NONE) or one whose last pin ended in
                // PINNED_WITH_ERROR; in any other state this step is skipped.
                return _collection.isPinStateSet(FilteredCollection.PinState.NONE) ||
                        _collection.isPinStateSet(FilteredCollection.PinState.PINNED_WITH_ERROR);
            }

            @Override
            public Operation<OperationProgress> submitOperation() throws Exception
            {
                // Taken from the collection and resumed, while the element-download step below
                // builds a new operation through the factory and calls start().
                Operation operation = _collection.getOrCreateSetPinInProgressOperation();
                operation.resume();
                return operation;
            }
        };

        OperationListItem downloadCollectionPagedChunks = new OperationListItem()
        {
            @Override
            public boolean needsToPerformOperation()
            {
                // Each of the last three steps is gated on PIN_IN_PROGRESS, checked separately, so
                // a collection not in that state skips paging, downloading and the final PINNED
                // flag.
                return _collection.isPinStateSet(FilteredCollection.PinState.PIN_IN_PROGRESS);
            }

            @Override
            public Operation<OperationProgress> submitOperation() throws Exception
            {
                Operation operation = _collection.getOrCreatePinPagedChunksOperation();
                operation.resume();
                return operation;
            }
        };

        OperationListItem downloadCollectionElements = new OperationListItem()
        {
            @Override
            public boolean needsToPerformOperation()
            {
                return _collection.isPinStateSet(FilteredCollection.PinState.PIN_IN_PROGRESS);
            }

            @Override
            public Operation<OperationProgress> submitOperation() throws Exception
            {
                // Needs both the collection element and the filtered collection, and relies on the
                // injected factory being non-null.
                Operation operation = _operationFactory.createCollectionElementsDownloadOperationBucket(_collectionElement, _collection);
                operation.start();
                return operation;
            }
        };

        OperationListItem setPinned = new OperationListItem()
        {
            @Override
            public boolean needsToPerformOperation()
            {
                return _collection.isPinStateSet(FilteredCollection.PinState.PIN_IN_PROGRESS);
            }

            @Override
            public Operation<OperationProgress> submitOperation() throws Exception
            {
                Operation operation = _collection.getOrCreateSetPinnedOperation();
                operation.resume();
                return operation;
            }
        };

        // Listed in pinning order: state flag, page loading, element download, and the PINNED flag
        // last.
        return new OperationListItem[]
        {
            setPinInProgress,
            downloadCollectionPagedChunks,
            downloadCollectionElements,
            setPinned
        };
    }

    @Override
    public String getThreadDescription()
    {
        // Describes the work by the collection's name.
        return _collection.getName();
    }
}

/*
 * Moves a pin from an old collection to a new one in three steps: clear the old collection's pin
 * flags, pin the new collection through PinManager, then unpin the old one. Every step's
 * needsToPerformOperation returns true, so pin state never causes a step to be skipped. Only the
 * pin step overrides isFailureTerminal and returns false.
 */
package com.cytaza.android2.operation.pinning;

import com.cytaza.android2.collectionview.pinning.PinManager;
import com.cytaza.android2.model.FilteredCollection;
import com.cytaza.android2.model.joins.CollectionElement;
import com.cytaza.android2.operation.Operation;
import com.cytaza.android2.operation.OperationList;
import com.cytaza.android2.operation.OperationProgress;

import javax.inject.Inject;

public class UpdatePinnedCollectionOperationList extends OperationList
{
    private final CollectionElement _collectionElement;
    private final FilteredCollection _newCollection;
    private final FilteredCollection _oldCollection;
    @Inject
    PinManager _pinManager;

    public UpdatePinnedCollectionOperationList(CollectionElement collectionElement, FilteredCollection newCollection, FilteredCollection oldCollection)
    {
        _collectionElement = collectionElement;
        _newCollection = newCollection;
        _oldCollection = oldCollection;
    }

    @Override
    protected OperationListItem[] getItems()
    {
        OperationListItem setUnpinInProgressOnOldCollection = new OperationListItem()
        {
            @Override
            public boolean needsToPerformOperation()
            {
                return true;
            }

            @Override
            public Operation<OperationProgress> submitOperation() throws Exception
            {
                // Taken from the old collection and resumed, rather than created in this list.
                Operation operation = _oldCollection.getOrCreateClearPinFlagsOperation();
                operation.resume();
                return operation;
            }
        };

        OperationListItem pinNewCollection = new OperationListItem()
        {
            @Override
            public boolean needsToPerformOperation()
            {
                return true;
            }

            @Override
            public Operation<OperationProgress> submitOperation() throws Exception
            {
                // Returns whatever operation PinManager hands back for pinning the new collection
                // with its element.
                return _pinManager.pinCollection(_collectionElement, _newCollection);
            }

            @Override
            public boolean isFailureTerminal()
            {
                // Marks a failed pin of the new collection as non-terminal; the other two steps do
                // not override this method.
                return false;
            }
        };

        OperationListItem unPinOldCollection = new OperationListItem()
        {
            @Override
            public boolean needsToPerformOperation()
            {
                return true;
            }

            @Override
            public Operation<OperationProgress> submitOperation() throws Exception
            {
                // Unpinning the old collection is the last step, coming after the pin of the new
                // collection.
                return _pinManager.unpinCollection(_oldCollection);
            }
        };

        return new OperationListItem[]
        {
            setUnpinInProgressOnOldCollection,
            pinNewCollection,
            unPinOldCollection
        };
    }

    @Override
    public String getThreadDescription()
    {
        // Described by the new collection's name.
        return _newCollection.getName();
    }
}

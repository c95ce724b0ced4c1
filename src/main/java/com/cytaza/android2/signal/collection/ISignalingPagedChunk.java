/*
 * Contract for a chunk of collection elements loaded page by page. It exposes the loaded elements,
 * a viewable subset, size counts and a signal for added pages.
 */
package com.cytaza.android2.signal.collection;

import com.cytaza.android2.model.joins.CollectionElement;
import com.cytaza.android2.operation.OperationOwner;
import com.cytaza.android2.operation.exceptions.DistributionException;
import com.cytaza.android2.signal.Signal;
import com.cytaza.android2.utils.ModificationKey;

import java.util.LinkedList;
import java.util.List;

public interface ISignalingPagedChunk extends OperationOwner {

    /**
     * Passed to loadMore to select an initial load, or a load before or after the pages already
     * held.
     */
    public static enum LoadMoreOption {
        INIT,
        PREV,
        NEXT
    }

    LinkedList<CollectionElement> getElements();

    List<CollectionElement> getElementsClone();

    int getId();

    Signal<List<CollectionElement>> getPageAddedSignal();

    LinkedList<CollectionElement> getViewableElements();

    CollectionElement getViewableElement(int i);

    String getPrevPage();

    boolean isComplete();

    boolean isEmpty();

    void loadMore(ModificationKey caller, LoadMoreOption option) throws DistributionException;

    int pageSize();

    int totalSize();

    int currentSize();

    int currentViewableSize();

}

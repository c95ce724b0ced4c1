/*
 * Asks a paged element chunk to load its next elements, passing the operation's key and the chosen
 * load-more option.
 */
package com.cytaza.android2.operation.collection;

import com.cytaza.android2.operation.Operation;
import com.cytaza.android2.signal.collection.ISignalingPagedChunk;

public class CollectionLoadMoreElementsOperation extends Operation<Void>
{
    private final ISignalingPagedChunk                 _elements;
    private final ISignalingPagedChunk.LoadMoreOption  _option;
    
    public CollectionLoadMoreElementsOperation(ISignalingPagedChunk elements, ISignalingPagedChunk.LoadMoreOption option)
    {
        super(true);
        _elements = elements;
        _option = option;
    }

    @Override
    protected void doWork() throws Throwable
    {
        // Runs on the operation's thread; any exception from loadMore propagates out of doWork and
        // fails the operation.
        _elements.loadMore(_key, _option);
    }
}

/*
 * Pins a filtered collection through two bucket items: one downloads the collection's browse page
 * if that part is not yet marked downloaded, and the other always pins the collection's articles.
 * Both items obtain their operations from the injected factory and start them as soon as they are
 * submitted. Only the articles operation has the progress handler attached, so its progress
 * becomes this bucket's progress. The factory field must be injected before any item is submitted.
 */
package com.cytaza.android2.operation.collection;

import com.cytaza.android2.model.FilteredCollection;
import com.cytaza.android2.model.joins.CollectionElement;
import com.cytaza.android2.operation.FileListDownloadOperation;
import com.cytaza.android2.operation.FileListDownloadProgress;
import com.cytaza.android2.operation.Operation;
import com.cytaza.android2.operation.OperationBucket;
import com.cytaza.android2.operation.OperationFactory;
import com.cytaza.android2.operation.OperationProgress;
import com.cytaza.android2.signal.Signal;

import javax.inject.Inject;

public class CollectionElementsDownloadOperationBucket extends OperationBucket
{
    private final CollectionElement _collectionElement;
    private final FilteredCollection _collection;
    
    /**
     * Package-visible so that the injection adapter can assign it; it is null until injection has
     * run.
     */
    @Inject OperationFactory _operationFactory;
    /**
     * Relays each progress dispatch from a child operation to updateProgress; the cast assumes the
     * child reports OperationProgress.
     */
    private final Signal.Handler<Operation> _progressHandler = new Signal.Handler<Operation>()
    {
        @Override
        public void onDispatch(Operation message)
        {
            updateProgress((OperationProgress)message.getProgress());
        }
    };
    
    public CollectionElementsDownloadOperationBucket(final CollectionElement collectionElement, FilteredCollection collection)
    {
        _collectionElement = collectionElement;
        _collection = collection;
    }

    @Override
    protected OperationBucketItem[] getItems()
    {
        final OperationBucketItem downloadBrowsePage = new OperationBucketItem()
        {
            @Override
            public boolean needsToPerformOperation()
            {
                // Once the browse page part is recorded as downloaded, this item is skipped.
                return !_collection.isDownloaded(FilteredCollection.DownloadPart.BROWSE_PAGE);
            }
            
            @Override
            public Operation submitOperation(FileListDownloadOperation.DownloadTaskProgressListener listener) throws Exception
            {
                // No progress handler is attached here, so the browse page download does not move
                // this bucket's progress.
                Operation op = _operationFactory.createPinCollectionBrowsePageOperation(_collection, null);
                op.start();
                return op;
            }
        };
        
        final OperationBucketItem downloadArticles = new OperationBucketItem()
        {
            @Override
            public boolean needsToPerformOperation()
            {
                // Always submitted, so article pinning runs even when the browse page is already
                // present.
                return true;
            }

            @Override
            public Operation submitOperation(FileListDownloadOperation.DownloadTaskProgressListener listener) throws Exception
            {
                Operation op = _operationFactory.createPinCollectionArticlesOperation(_collectionElement, _collection);
                // Adding the handler before start means no progress dispatched at start-up is
                // missed.
                op.getProgressSignal().add(_progressHandler);
                op.start();
                return op;
            }
        };
        
        // Browse page item first, articles second; the bucket receives them in this order.
        OperationBucketItem[] result = {downloadBrowsePage, downloadArticles};
        return result;
    }
    
    @Override
    public String getThreadDescription()
    {
        return _collection.getId();
    }

    @Override
    protected FileListDownloadProgress getInitialDownloadProgress()
    {
        return null;
    }
    
    
    @Override
    protected void onOperationSuccess()
    {
        
    }

    @Override
    protected void onOperationFailure()
    {
        
    }
}

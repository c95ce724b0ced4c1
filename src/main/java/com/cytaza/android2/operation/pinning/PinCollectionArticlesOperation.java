/*
 * Pins every article of a collection by requesting one download operation per article and blocking
 * until each has finished. doWork walks all chunk elements, registers a purge blocker per article,
 * and records each returned download operation in a map. It then sizes a latch and a progress
 * object to that map, subscribes a shared handler to each operation's removed signal, and waits.
 * The handler counts finished operations down, advances progress on completions, and turns some
 * failures into an abort that tears down the download manager. cancel, pause and resume also drive
 * the download manager.
 */
package com.cytaza.android2.operation.pinning;

import com.cytaza.android2.ViewerExceptionCode;
import com.cytaza.android2.collectionview.controller.CollectionScrollPositionManager;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.model.Article;
import com.cytaza.android2.model.ContentElement;
import com.cytaza.android2.model.FilteredCollection;
import com.cytaza.android2.model.joins.CollectionElement;
import com.cytaza.android2.operation.Operation;
import com.cytaza.android2.operation.OperationProgress;
import com.cytaza.android2.operation.OperationState;
import com.cytaza.android2.operation.article.CollectionDownloadManager;
import com.cytaza.android2.operation.exceptions.DistributionException;
import com.cytaza.android2.operation.purge.PurgeManager;
import com.cytaza.android2.signal.Signal;
import com.cytaza.android2.signal.SignalFactory;
import com.cytaza.android2.signal.collection.ISignalingPagedChunk;
import com.cytaza.android2.utils.ExceptionUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import javax.inject.Inject;

public class PinCollectionArticlesOperation extends Operation<OperationProgress>
{
    @Inject PurgeManager        _purgeManager;
    @Inject ExceptionUtils      _exceptionUtils;

    private final FilteredCollection                _collection;
    private final String                            _collectionId;
    private final CollectionDownloadManager         _downloadManager;
    /**
     * Concurrent because the handler removes finished operations while doWork may still be
     * iterating the key set; keys are operations, so an operation returned twice is counted once.
     */
    private final Map<Operation, Article>           _pendingDownloadOperations = new ConcurrentHashMap<Operation, Article>();
    /**
     * Created only after every download has been requested; the handler dereferences it, so it
     * must exist before any handler is attached.
     */
    private volatile CountDownLatch                 _latch = null;
    private PinOperationProgress                    _pinProgress = null;
    /**
     * Set by the handler when a failure means further downloads are pointless, and read by doWork
     * after the latch opens.
     */
    private volatile boolean                        _aborted = false;
    private final Signal.Handler<Operation<OperationProgress>>    _downloadOperationRemovedHandler = new Signal.Handler<Operation<OperationProgress>>()
    {
        @Override
        public void onDispatch(Operation<OperationProgress> operation)
        {
            OperationState state = operation.getState();
            switch (state)
            {
                // Network loss, lack of space or a 5xx response abort the whole pin; other
                // failures only mark it failed. There is no break, so a failure is also logged
                // below.
                case FAILED:
                    Throwable throwable = operation.getThrowable();

                    if (throwable instanceof IOException)
                    {
                        // An IOException is first mapped so that I/O errors can be classified by
                        // error code below.
                        throwable = _exceptionUtils.convertIOException((IOException)throwable);
                    }

                    if (throwable instanceof DistributionException)
                    {
                        DistributionException de = (DistributionException)throwable;
                        ViewerExceptionCode errorCode = de.getErrorCode();
                        int responseCode = de.getResponseCode();
                        if (errorCode == ViewerExceptionCode.NETWORK_UNAVAILABLE
                                || errorCode == ViewerExceptionCode.NOT_ENOUGH_SPACE_TO_DOWNLOAD
                                || (errorCode == ViewerExceptionCode.BAD_RESPONSE && responseCode >= 500)
                            )
                        {
                            _aborted = true;
                        }
                    }

                    setState(OperationState.FAILED, throwable);
                    if (_aborted)
                    {
                        _downloadManager.purgeAndDestroy();
                    }
                case COMPLETED:
                case CANCELLED:
                case ACTIVE:
                case PAUSED:
                    Article article = _pendingDownloadOperations.get(operation);
                    DpsLog.v(DpsLogCategory.PINNING, "Status of pin Operation changed to %s for Article %s", state, article.getId());
                    break;
            }

            if (operation.isDone())
            {
                _pendingDownloadOperations.remove(operation);
                _latch.countDown();

                // Progress counts completions as max minus remaining latch count; e.g. with 10
                // operations of which 2 failed and 5 completed, the seventh finish leaves count 3
                // and progress 7. Failures lower the count but never trigger an update themselves.
                if (operation.getState() == OperationState.COMPLETED)
                {
                    _pinProgress.setCurrentProgress(_pinProgress.getMaxProgress() - _latch.getCount());
                    updateProgress(_pinProgress);
                }
            }
        }
    };

    public PinCollectionArticlesOperation(CollectionElement collectionElement, FilteredCollection collection, SignalFactory signalFactory)
    {
        super(false);

        _isCancelable = true;
        _isPausable = true;
        _collection = collection;
        _collectionId = _collection.getId();

        CollectionScrollPositionManager scrollPositionManager = new CollectionScrollPositionManager(collectionElement, collection, CollectionScrollPositionManager.ScrollPositionManagerMode.PINNING, signalFactory, false);
        _downloadManager = new CollectionDownloadManager(collectionElement, false, scrollPositionManager, signalFactory);
    }

    @Override
    protected void doWork() throws Throwable
    {
        List<ISignalingPagedChunk> chunks = _collection.getChunks().getChunks();

        // Downloads for these chunks are held back while they are requested; the block is lifted
        // only after the latch exists and every handler is attached.
        _downloadManager.addDownloadBlocker(chunks, false);

        for (ISignalingPagedChunk chunk : chunks)
        {
            List<CollectionElement> collectionElements = chunk.getElementsClone();
            // Reset per chunk and raised before use, so the first viewable element gets 0 and a
            // non-viewable one reuses the previous viewable index, or -1 if none precedes it.
            int viewableIndex = -1;
            for (CollectionElement collectionElement : collectionElements)
            {
                checkForInterruption();
                if (collectionElement.isViewable())
                {
                    ++viewableIndex;
                }

                ContentElement contentElement = collectionElement.getContentElement();
                if (contentElement instanceof Article)
                {
                    Article article = (Article)contentElement;

                    _purgeManager.registerPurgeBlocker(article, _collection, true);

                    Operation operation = _downloadManager.requestArticleDownload(_collection, collectionElement, article, viewableIndex, true);

                    _pendingDownloadOperations.put(operation, article);
                }
            }
        }

        checkForInterruption();

        _latch = new CountDownLatch(_pendingDownloadOperations.size());
        _pinProgress = new PinOperationProgress(_pendingDownloadOperations.size());

        updateProgress(_pinProgress);

        // Each handler is also invoked directly, so an operation already done before subscribing
        // still counts down the latch.
        for (Operation operation : _pendingDownloadOperations.keySet())
        {
            operation.getRemovedSignal().add(_downloadOperationRemovedHandler);
            _downloadOperationRemovedHandler.onDispatch(operation);
        }

        _downloadManager.removeDownloadBlocker(chunks);
        _latch.await();

        // A non-abort failure records the collection as pinned with errors and waits for that
        // operation; an aborted pin has already purged its downloads.
        if (getState() == OperationState.FAILED && !_aborted)
        {
            Operation operation = _collection.getOrCreateSetPinnedWithErrorOperation();
            operation.start();
            operation.waitForCompletion();
        }
    }

    @Override
    public boolean cancel()
    {
        if (super.cancel())
        {
            _downloadManager.purgeAndDestroy();
            return true;
        }

        return false;
    }

    @Override
    public boolean pause()
    {
        boolean paused = false;

        if (super.pause())
        {
            // The blocker is keyed on this operation, so resume removes exactly the one added
            // here.
            _downloadManager.addDownloadBlocker(this, false);
            paused = true;
        }

        return paused;
    }

    @Override
    public boolean resume()
    {
        if (super.resume())
        {
            _downloadManager.removeDownloadBlocker(this);
            return true;
        }

        return false;
    }

    @Override
    public String getThreadDescription()
    {
        return _collectionId;
    }
}

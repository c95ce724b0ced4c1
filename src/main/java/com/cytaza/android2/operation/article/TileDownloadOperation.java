/*
 * Downloads every asset referenced by one tile of an article: its content plus all of its
 * overlays, descending into nested overlays. Setting an owner starts a preparation pass on the
 * background executor, which walks the tile and hands each asset to the inherited prepare
 * overloads with start set to false. doWork blocks on a latch until that pass ends, fails if it
 * threw, and otherwise lets the superclass run, which reaches startDownloads to move prepared
 * tasks into the pending map and start them. On success the tile is marked installed and
 * persisted; when preparation leaves nothing to download, the operation completes during
 * preparation itself.
 */
package com.cytaza.android2.operation.article;

import com.cytaza.android2.articlemodel.AudioOverlay;
import com.cytaza.android2.articlemodel.ButtonOverlay;
import com.cytaza.android2.articlemodel.HyperlinkOverlay;
import com.cytaza.android2.articlemodel.ImageOverlay;
import com.cytaza.android2.articlemodel.ImagePanOverlay;
import com.cytaza.android2.articlemodel.ImageSequenceOverlay;
import com.cytaza.android2.articlemodel.MultiStateOverlay;
import com.cytaza.android2.articlemodel.Overlay;
import com.cytaza.android2.articlemodel.ScrollableFrameOverlay;
import com.cytaza.android2.articlemodel.VideoOverlay;
import com.cytaza.android2.configuration.SettingsService;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.downloadmanager.DpsDownloadManager;
import com.cytaza.android2.downloadmanager.DpsDownloadTask;
import com.cytaza.android2.logging.LoggingService;
import com.cytaza.android2.model.Article;
import com.cytaza.android2.model.Tile;
import com.cytaza.android2.operation.FileListDownloadOperation;
import com.cytaza.android2.operation.OperationOwner;
import com.cytaza.android2.operation.OperationState;
import com.cytaza.android2.utils.concurrent.BackgroundExecutor;
import com.cytaza.android2.utils.concurrent.ThreadUtils;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;

public class TileDownloadOperation extends AbstractArticleDownloadOperation
{
    /**
     * Counted down exactly once, in the finally of doPrepareDownloads, whether preparation
     * finished or threw; doWork waits on it before it reads any prepared state.
     */
    private final CountDownLatch  _prepareDownloadsLatch = new CountDownLatch(1);
    /**
     * Written on the executor thread and read by doWork on the worker thread; set only when
     * preparation stopped before every overlay was handled.
     */
    private volatile boolean      _prepareDownloadsFailed = false;
    private final Tile            _tile;

    public TileDownloadOperation ( Article article
                                 , Tile tile
                                 , FileListDownloadOperation.DownloadTaskProgressListener listener
                                 , DpsDownloadManager downloadManager
                                 , ThreadUtils threadUtils
                                 , BackgroundExecutor executor
                                 , SettingsService settingsService) throws IOException
    {
        super(article, listener, downloadManager, threadUtils, executor, settingsService);
        
        _tile = tile;
    }
    
    @Override
    public void setOwner(OperationOwner owner, boolean waitForPreviousOwnerRemoval)
    {
        super.setOwner(owner, waitForPreviousOwnerRemoval);
        // Each call to setOwner submits a fresh preparation task, so an operation whose owner is
        // never set keeps doWork waiting on the latch.
        prepareDownloads();
    }
    
    @Override
    protected void prepareDownloads()
    {
        // The runnable catches every exception itself, so the FutureTask never completes
        // exceptionally; failure reaches doWork only through _prepareDownloadsFailed.
        FutureTask<Void> prepareDownloadsTask = new FutureTask<Void>(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    doPrepareDownloads();
                }
                catch (Exception e)
                {
                    DpsLog.e(DpsLogCategory.ARTICLE_DOWNLOAD, e, "TileDownload.prepareDownloads failed");
                    _loggingService.createLogBuilder()
                            .setEntityId(_article.getId())
                            .setClientEvent(LoggingService.ClientEvent.ArticleDownloadError)
                            .setMessage("TileDownload.prepareDownloads failed")
                            .send();
                }
            }
        }, null);
        // Runs asynchronously: setOwner returns before any download has been prepared.
        _executor.execute(prepareDownloadsTask);
    }
    
    private void doPrepareDownloads() throws IOException
    {
        DpsLog.d(DpsLogCategory.ARTICLE_DOWNLOAD, "Preparing article tile download for tile:%d, article:%s", _tile.getIndex(), _article.getId());
        boolean prepared = false;
        try
        {
            // The whole walk runs under the operation's own monitor, so code that synchronizes on
            // this operation sees the prepared set either before or after it is filled.
            synchronized (this)
            {
                prepareAndStartDownload(_tile.getTileData().content, false);
                for (Overlay overlay : _tile.getTileData().overlays)
                    prepareAndStartDownload(overlay, false);
                // Reached only after the content and every overlay were handled; any exception
                // leaves prepared false.
                prepared = true;
            }
        }
        finally
        {
            // If the walk queued nothing, for example a tile with no overlays whose content added
            // no task, the success hook runs and the state becomes COMPLETED here, with no
            // download started.
            if (prepared && _preparedDownloads.isEmpty())
            {
                onOperationSuccess();
                setState(OperationState.COMPLETED);
            }
            // Set before the countDown below, so doWork sees the flag as soon as await returns.
            if (!prepared)
                _prepareDownloadsFailed = true;
            // In the finally so that doWork is released even when preparation throws.
            _prepareDownloadsLatch.countDown();
        }
    }
    
    @Override
    public void doWork() throws Throwable
    {
        // Wait until the background preparation has finished
        try
        {
            _prepareDownloadsLatch.await();
        }
        catch (InterruptedException e)
        {
            // Restores the interrupt flag before rethrowing, so callers up the stack can still see
            // the interruption.
            Thread.currentThread().interrupt();
            throw e;
        }
        // Turns a background preparation failure into an exception on the worker thread, so the
        // operation fails through the superclass's normal error path.
        if (_prepareDownloadsFailed)
            throw new IOException("TileDownload.prepareDownloads failed");
        super.doWork();
    }
    
    @Override
    protected void startDownloads() throws MalformedURLException
    {
        DpsLog.d(DpsLogCategory.ARTICLE_DOWNLOAD, "Beginning article tile download for tile:%d, article:%s", _tile.getIndex(), _article.getId());
        for (Map.Entry<File, DpsDownloadTask> entryPair : _preparedDownloads.entrySet())
        {
            File downloadAndUnpackDestination = entryPair.getKey();
            DpsDownloadTask downloadTask = entryPair.getValue();
            // Each task is put into the pending map, keyed by its destination file, before start
            // is called, so it is already tracked when it begins running.
            _pendingDownloads.put(downloadAndUnpackDestination, downloadTask);
            downloadTask.start();
        }
        // Cleared after the loop rather than during it, which avoids modifying the map while
        // iterating; a second call therefore starts nothing.
        _preparedDownloads.clear();
    }
    
    @Override
    public boolean cancel()
    {
        DpsLog.d(DpsLogCategory.ARTICLE_DOWNLOAD, "Cancelling article tile download for tile:%d, article:%s", _tile.getIndex(), _article.getId());
        return super.cancel();
    }

    @Override
    public boolean pause()
    {
        DpsLog.d(DpsLogCategory.ARTICLE_DOWNLOAD, "Pausing article tile download for tile:%d, article:%s", _tile.getIndex(), _article.getId());
        return super.pause();
    }

    @Override
    public boolean resume()
    {
        DpsLog.d(DpsLogCategory.ARTICLE_DOWNLOAD, "Resuming article tile download for tile:%d, article:%s", _tile.getIndex(), _article.getId());
        return super.resume();
    }
    
    @Override
    protected void onOperationSuccess()
    {
        // Marks the tile installed under the inherited _key; a failure to persist is only logged
        // and reported, and the operation still counts as a success.
        _tile.setInstalled(_key, true);
        try
        {
            _tile.persist();
        }
        catch (SQLException e)
        {
            DpsLog.e(DpsLogCategory.ARTICLE_DOWNLOAD, e, "Failed to persist Tile changes");
            _loggingService.createLogBuilder()
            .setEntityId(_article.getId())
            .setClientEvent(LoggingService.ClientEvent.ArticleDownloadError)
            .setMessage("Failed to persist Tile changes")
            .send();
        }
        DpsLog.d(DpsLogCategory.ARTICLE_DOWNLOAD, "Successful article tile download for tile:%d, article:%s", _tile.getIndex(), _article.getId());
    }
    
    @Override
    protected void onOperationFailure()
    {
        // Example message for tile 3 of article "a1": "Failed article tile download for tile: 3 ,
        // article: a1".
        String errorMessage = "Failed" + " article tile download for tile: " + _tile.getIndex() + " , article: " + _article.getId();
        DpsLog.w(DpsLogCategory.ARTICLE_DOWNLOAD, errorMessage);
        _loggingService.createLogBuilder()
            .setEntityId(_article.getId())
            .setClientEvent(LoggingService.ClientEvent.ArticleDownloadError)
            .setMessage(errorMessage)
            .send();
    }

    /**
     * Dispatches on the overlay's runtime type and hands each referenced asset on with the same
     * start flag. Containers (multi-state, scrollable frame) recurse into their children, so
     * nesting at any depth is covered. Video, audio and hyperlink sources also pass the MD5
     * obtained from getMD5 for that source. A null overlay or any type not listed matches no
     * branch and does nothing.
     */
    protected void prepareAndStartDownload(Overlay overlay, boolean start) throws IOException
    {
        if (overlay instanceof ImageOverlay)
        {
            prepareAndStartDownload(((ImageOverlay)overlay).thumbnail, start);
            prepareAndStartDownload(((ImageOverlay)overlay).asset, start);
        }
        else if (overlay instanceof HyperlinkOverlay)
        {
            prepareAndStartDownload(((HyperlinkOverlay)overlay).downStateAssetSource, getMD5(((HyperlinkOverlay)overlay).downStateAssetSource), start);
            prepareAndStartDownload(((HyperlinkOverlay)overlay).upStateAssetSource, getMD5(((HyperlinkOverlay)overlay).upStateAssetSource), start);
        }
        else if (overlay instanceof MultiStateOverlay)
        {
            // Walks the children of every state, not only the visible one, so assets for all
            // states are fetched.
            for (MultiStateOverlay.State state : ((MultiStateOverlay)overlay).states.values())
            {
                for (Overlay msoChild : state.children)
                    prepareAndStartDownload(msoChild, start);
            }
        }
        else if (overlay instanceof ButtonOverlay)
        {
            prepareAndStartDownload(((ButtonOverlay)overlay).downAsset, start);
            prepareAndStartDownload(((ButtonOverlay)overlay).normalAsset, start);
            prepareAndStartDownload(((ButtonOverlay)overlay).selectedAsset, start);
        }
        else if (overlay instanceof ScrollableFrameOverlay)
        {
            for (Overlay scrollChild : ((ScrollableFrameOverlay)overlay).children)
                prepareAndStartDownload(scrollChild, start);
        }
        else if (overlay instanceof VideoOverlay)
        {
            prepareAndStartDownload(((VideoOverlay)overlay).source, getMD5(((VideoOverlay)overlay).source), start);
        }
        else if (overlay instanceof ImageSequenceOverlay)
        {
            prepareAndStartDownload(((ImageSequenceOverlay)overlay).assets, start);
        }
        else if (overlay instanceof ImagePanOverlay)
        {
            prepareAndStartDownload(((ImagePanOverlay)overlay).asset, start);
        }
        else if (overlay instanceof AudioOverlay)
        {
            final AudioOverlay audioOverlay = (AudioOverlay)overlay;
            prepareAndStartDownload(audioOverlay.source, getMD5(audioOverlay.source), start);
            prepareAndStartDownload(audioOverlay.pauseAssets, start);
            prepareAndStartDownload(audioOverlay.playAssets, start);
        }
    }

    @Override
    public String getThreadDescription()
    {
        // Example: article "a1", tile 3 gives "a1 - tile#3".
        return _article.getId() + " - tile#" + _tile.getIndex();
    }
}

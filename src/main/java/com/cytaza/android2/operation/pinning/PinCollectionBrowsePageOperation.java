/*
 * Pins a collection's browse page images: the optional background image and the thumbnail of each
 * shown element. doWork blocks purging of the collection, marks it download-initiated, and for
 * each image builds a delivery URL, a Glide cache key and a safe file name. The file is copied
 * from Glide's disk cache when present; otherwise a DownloadRequest is queued. It then calls the
 * superclass doWork; startDownloads, when invoked, issues one download per queued request.
 * onOperationSuccess marks the browse page downloaded and persists it, while onOperationFailure
 * only logs.
 */
package com.cytaza.android2.operation.pinning;

import android.util.SparseArray;

import com.bumptech.glide.signature.EmptySignature;
import com.google.common.io.Files;
import com.cytaza.android2.configuration.SettingsService;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.downloadmanager.DpsDownloadManager;
import com.cytaza.android2.downloadmanager.DpsDownloadTask;
import com.cytaza.android2.glide.DpsDiskLruCacheWrapper;
import com.cytaza.android2.glide.DpsGlideUrl;
import com.cytaza.android2.glide.DpsOriginalKey;
import com.cytaza.android2.glide.DpsSafeKeyGenerator;
import com.cytaza.android2.model.Article;
import com.cytaza.android2.model.CardMatrix;
import com.cytaza.android2.model.CardTemplate;
import com.cytaza.android2.model.ContentElement;
import com.cytaza.android2.model.DistilledCardTemplate;
import com.cytaza.android2.model.FilteredCollection;
import com.cytaza.android2.model.Layout;
import com.cytaza.android2.model.Purgeable;
import com.cytaza.android2.model.joins.CollectionElement;
import com.cytaza.android2.model.joins.LayoutCardTemplate;
import com.cytaza.android2.operation.FileListDownloadOperation;
import com.cytaza.android2.operation.OperationProgress;
import com.cytaza.android2.operation.purge.PurgeManager;
import com.cytaza.android2.signal.collection.ISignalingPagedChunk;
import com.cytaza.android2.utils.DeviceUtils;
import com.cytaza.android2.utils.concurrent.BackgroundExecutor;
import com.cytaza.android2.utils.concurrent.ThreadUtils;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

public class PinCollectionBrowsePageOperation extends FileListDownloadOperation
{
    @Inject PurgeManager _purgeManager;
    @Inject DpsSafeKeyGenerator _safeKeyGenerator;

    private final FilteredCollection _collection;
    private final String _collectionId;
    /**
     * Filled only by doWork before super.doWork runs and read by startDownloads; files already
     * copied from Glide are never added.
     */
    private final ArrayList<DownloadRequest> _downloadRequests = new ArrayList<DownloadRequest>();
    private final DeviceUtils _deviceUtils;

    /**
     * Static, so mkdirs of the collection directory is serialized across all instances of this
     * operation, not just one.
     */
    private static final Object DIRECTORY_LOCK_FINAL = new Object();

    /**
     * Arguments for one prepareAndStartDownload call, gathered in doWork so the downloads can be
     * started together later.
     */
    private class DownloadRequest
    {
        public String url;
        public File tempRoot;
        public File destRoot;
        public String fileName;
    }

    public PinCollectionBrowsePageOperation(FilteredCollection collection, DownloadTaskProgressListener progressListener,
                                            DpsDownloadManager downloadManager, BackgroundExecutor backgroundExecutor,
                                            ThreadUtils threadUtils, SettingsService settingsService,
                                            DeviceUtils deviceUtils) throws IOException
    {
        super(true, collection.getTempRoot(), collection.getRoot(), progressListener, downloadManager, threadUtils, backgroundExecutor, settingsService);
        _collection = collection;
        _collectionId = collection.getId();
        _deviceUtils = deviceUtils;
    }

    @Override
    protected Purgeable getPurgeable()
    {
        return _collection;
    }

    /**
     * Each queued request becomes one download using the collection's temp root and root as
     * captured in doWork.
     */
    @Override
    protected void startDownloads() throws Exception
    {
        DpsLog.d(DpsLogCategory.BROWSE_PAGE_DOWNLOAD, "Initializing download for browse page: %s", _collectionId);

        for (DownloadRequest request : _downloadRequests)
        {
            DpsLog.v(DpsLogCategory.PINNING, "PinCollectionBrowsePageOperation: initiate download %s", request.url);

            prepareAndStartDownload(request.url, request.tempRoot, request.destRoot, request.fileName, null, null, true);
        }
    }

    /**
     * Every source is downloaded; there is no filtering.
     */
    @Override
    protected boolean shouldDownload(String source)
    {
        return true;
    }

    /**
     * Nothing to prepare here: the request list is built in doWork before the superclass work
     * begins.
     */
    @Override
    protected void prepareDownloads() throws Exception
    {
    }
    
    @Override
    public void doWork() throws Throwable
    {
    	 DpsLog.d(DpsLogCategory.BROWSE_PAGE_DOWNLOAD, "Beginning download for browse page: %s", _collectionId);
    	 
    	// The collection is registered as a purge blocker on itself while its browse page is being
    	// pinned.
    	_purgeManager.registerPurgeBlocker(_collection, _collection, true);

    	// The initiated mark is persisted before any image is fetched, so it is recorded even if
    	// the work later fails.
    	_collection.setDownloaded(_key, FilteredCollection.DownloadPart.DOWNLOAD_INITIATED);
    	_collection.persist();

    	Layout layout = _collection.getLayout();
        // The background image is fetched only when the layout uses one and the collection has an
        // href for it.
        if ( layout.useBackgroundImage() && _collection.getBackgroundHref() != null )
        {
        	String             backgroundImageUrl = _settingsService.createDeliveryUrl(_collection.getId(), _collection.getBackgroundHref());
        	DpsGlideUrl        dpsGlideUrl        = new DpsGlideUrl(_collection, backgroundImageUrl, null);
        	DpsOriginalKey     cacheKey           = new DpsOriginalKey(dpsGlideUrl.getCacheKey(), EmptySignature.obtain());
        	String             fileName           = _safeKeyGenerator.getSafeKey(cacheKey);

        	// A cache hit is copied straight into the collection root, so no download is queued.
        	if ( getImageFromGlide(cacheKey, fileName) == false )
        	{
                DownloadRequest downloadRequest = new DownloadRequest();
                downloadRequest.url = backgroundImageUrl;
                downloadRequest.tempRoot = _collection.getTempRoot();
                downloadRequest.destRoot = _collection.getRoot();
                downloadRequest.fileName = fileName;

                _downloadRequests.add(downloadRequest);
        	}
        }

        // Maps card template index to its distilled form for the current card matrix and
        // orientation, or to null where none exists; null makes thumbnails fall back to the
        // default href.
        SparseArray<DistilledCardTemplate> distilledTemplates = new SparseArray<DistilledCardTemplate>();
        CardMatrix cardMatrix = _collection.getMatrix();
        for ( LayoutCardTemplate layoutTemplate : _collection.getLayout().getCardTemplates() )
        {
            CardTemplate template = layoutTemplate.getCardTemplate();
            // Orientation is read at this moment, so thumbnails are sized for the orientation the
            // device has when pinning runs.
            if ( template.hasDistilled(cardMatrix, _deviceUtils.getCurrentOrientation()) )
            {
                distilledTemplates.put(template.getIndex(), template.getDistilled(cardMatrix, _deviceUtils.getCurrentOrientation()));
            }
            else
            {
                distilledTemplates.put(template.getIndex(), null);
            }
        }

        List<ISignalingPagedChunk> chunks = _collection.getChunks().getChunks();
        for ( ISignalingPagedChunk chunk : chunks )
        {
            List<CollectionElement> collectionElements = chunk.getElementsClone();
            for (CollectionElement collectionElement : collectionElements)
            {
                checkForInterruption();

                ContentElement contentElement = collectionElement.getContentElement();
                // Non-article elements are always included; articles only when they are not hidden
                // from the browse page. Elements without a thumbnail href have no image to pin.
                if ((!(contentElement instanceof Article) || !((Article)contentElement).hideFromBrowsePage())
                        && contentElement.getDynamicThumbnailHref() != null && contentElement.getDynamicThumbnailHref().getDefaultHref() != null)
                {
                    // SparseArray.get also returns null for an index absent from the layout, which
                    // leads to the same default-href fallback.
                    DistilledCardTemplate cardTemplate = distilledTemplates.get(collectionElement.getCardTemplate().getIndex());
                    String             uri                = null;

                    if ( cardTemplate != null )
                    {
                    	// The href is chosen for the distilled image's width and height, so the
                    	// pinned file is the size this template requests.
                    	uri = _settingsService.createDeliveryUrl(contentElement.getId(), contentElement.getDynamicThumbnailHref().getHrefForSize(cardTemplate.image.width, cardTemplate.image.height));
                    }
                    else
                    {
                    	uri = _settingsService.createDeliveryUrl(contentElement.getId(), contentElement.getDynamicThumbnailHref().getDefaultHref());
                    }

                	// Key and file name are derived exactly as for the background image above.
                	DpsGlideUrl        dpsGlideUrl        = new DpsGlideUrl(contentElement, uri, null);
                	DpsOriginalKey     cacheKey           = new DpsOriginalKey(dpsGlideUrl.getCacheKey(), EmptySignature.obtain());
                    String             fileName           = _safeKeyGenerator.getSafeKey(cacheKey);

                	if ( getImageFromGlide(cacheKey, fileName) == false )
                	{
                    	DownloadRequest downloadRequest = new DownloadRequest();
                    	downloadRequest.url = uri;
                    	downloadRequest.tempRoot = _collection.getTempRoot();
                        downloadRequest.destRoot = _collection.getRoot();
                        downloadRequest.fileName = fileName;

                        _downloadRequests.add(downloadRequest);
                	}
                }
            }
        }
    	
        // The superclass work runs only after every request has been queued.
        super.doWork();	
    }

    @Override
    public boolean cancel()
    {
        DpsLog.d(DpsLogCategory.BROWSE_PAGE_DOWNLOAD, "Cancelling download for browse page: %s", _collectionId);

        return super.cancel();
    }

    @Override
    public boolean pause()
    {
        DpsLog.d(DpsLogCategory.BROWSE_PAGE_DOWNLOAD, "Pausing download for browse page: %s", _collectionId);
        
        return super.pause();
    }

    @Override
    public boolean resume()
    {
        DpsLog.d(DpsLogCategory.BROWSE_PAGE_DOWNLOAD, "Resuming download for browse page: %s", _collectionId);
        return super.resume();
    }

    @Override
    protected void onOperationSuccess()
    {
        DpsLog.d(DpsLogCategory.BROWSE_PAGE_DOWNLOAD, "Successful download for browse page: %s", _collectionId);

        _collection.setDownloaded(_key, FilteredCollection.DownloadPart.BROWSE_PAGE);
        // A persist failure is logged and not rethrown.
        try
        {
            _collection.persist();
        }
        catch(SQLException e)
        {
            DpsLog.e(DpsLogCategory.PINNING, e, "Failed to persist Collection changes");
        }
    }

    @Override
    protected void onOperationFailure()
    {
        DpsLog.w(DpsLogCategory.BROWSE_PAGE_DOWNLOAD, "Failed download for browse page: %s", _collectionId);
    }

    /**
     * Returns null for any pending set, so no progress object is derived from the pending
     * downloads.
     */
    @Override
    protected OperationProgress getOperationProgress(HashMap<File, DpsDownloadTask> pendingDownloads)
    {
        return null;
    }

    @Override
    public String getThreadDescription()
    {
        return _collectionId;
    }
    
    /**
     * Returns true only when Glide's disk cache holds the key and the file was copied to fileName
     * under the collection root; any error while reading the cache or copying yields false, so the
     * caller queues a download.
     */
    private boolean getImageFromGlide(DpsOriginalKey cacheKey, String fileName)
    {
        File cached  = null;
        boolean status = false;

        try
        {
          // A missing cache wrapper is treated like a cache miss.
          if( DpsDiskLruCacheWrapper.get() != null )
          {
            cached = DpsDiskLruCacheWrapper.get().get( cacheKey );
          }
        }
        catch( Exception ex )
        {
        }

        if ( cached != null )
        {
        	try
        	{
        		File dest = new File(_collection.getRoot(),  fileName);
        		// Guarded by the shared lock so concurrent operations creating the same directory
        		// do not interleave.
        		synchronized (DIRECTORY_LOCK_FINAL)
        		{
        		    dest.getParentFile().mkdirs();
        		}

        		Files.copy(cached, dest);  // Signature is src, dst
        		status = true;
        	    DpsLog.v(DpsLogCategory.PINNING, "PinCollectionBrowsePageOperation: retrieved from Glide %s", cacheKey);
        	}
        	catch (Exception e)
        	{
        	    // The image is downloaded instead
        	}
        }

    	return status;
    }

}

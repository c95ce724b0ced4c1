/*
 * Downloads every file listed in a shared resource's manifest JSON, using the shared resource's
 * temp and final roots and the file-list download machinery of its superclass. startDownloads
 * queues one download per manifest resource in the resources' natural order. It also records each
 * resource under its relative source path in _validResources, which getOperationProgress later
 * uses to total the expected bytes. The operation is neither cancelable nor pausable. On success
 * it marks the JSON_RESOURCES part downloaded and persists it.
 */
package com.cytaza.android2.operation.article;

import com.cytaza.android2.configuration.SettingsService;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.downloadmanager.DpsDownloadManager;
import com.cytaza.android2.downloadmanager.DpsDownloadTask;
import com.cytaza.android2.model.Purgeable;
import com.cytaza.android2.model.SharedResource;
import com.cytaza.android2.model.vo.Resource;
import com.cytaza.android2.operation.FileListDownloadOperation;
import com.cytaza.android2.operation.FileListDownloadProgress;
import com.cytaza.android2.operation.OperationProgress;
import com.cytaza.android2.utils.concurrent.BackgroundExecutor;
import com.cytaza.android2.utils.concurrent.ThreadUtils;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

import org.apache.http.NameValuePair;

public class SharedResourceDownloadOperation extends FileListDownloadOperation {
    private final SharedResource _sharedResource;
    private final String _sharedResourceId;
    /**
     * Keyed by the source path passed to each download; filled in startDownloads and read in
     * getOperationProgress.
     */
    private final Map<String, Resource> _validResources = new HashMap<>();

    public SharedResourceDownloadOperation(SharedResource sharedResource,
                                           DownloadTaskProgressListener progressListener,
                                           DpsDownloadManager dpsDownloadManager,
                                           BackgroundExecutor backgroundExecutor,
                                           ThreadUtils threadUtils,
                                           SettingsService settingsService)
        throws IOException {

        super(
            true,
            sharedResource.getTempRoot(),
            sharedResource.getRoot(),
            progressListener,
            dpsDownloadManager,
            threadUtils,
            backgroundExecutor,
            settingsService
        );

        // Neither cancel nor pause is allowed for this operation; cancel, pause and resume below
        // only log and then call super.
        _isCancelable = false;
        _isPausable = false;

        _sharedResource = sharedResource;
        _sharedResourceId = sharedResource.getId();
    }

    @Override
    protected Purgeable getPurgeable() {
        return _sharedResource;
    }

    @Override
    protected void startDownloads() throws IOException {
        DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Initializing download for shared resource: %s", _sharedResourceId);

        String sharedResourceRoot = _sharedResource.getManifestJsonHref();

        Collection<Resource> resources = _sharedResource.getManifestJson().resources.values();

        if (resources != null) {
            List<NameValuePair> headers = new ArrayList<>();

            // A PriorityQueue built without a comparator uses Resource's natural ordering, so poll
            // returns the resources from lowest to highest in that order.
            PriorityQueue<Resource> prioritizedResources = new PriorityQueue<>(resources);

            Resource resource = prioritizedResources.poll();
            while (resource != null) {
                String sharedResourceUrl = _settingsService.createDeliveryUrl(resource.href);
                // The source is the href from index (root length − 1) onward: a root of length 5
                // with href abcd/x.png gives /x.png. It is both the key in _validResources and the
                // relative path handed to the download.
                String source = resource.href.substring(sharedResourceRoot.length() - 1);

                _validResources.put(source, resource);

                // Every resource gets the same empty header list and the same temp and final
                // roots.
                prepareAndStartDownload(
                    sharedResourceUrl,
                    _sharedResource.getTempRoot(),
                    _sharedResource.getRoot(),
                    source,
                    resource.md5,
                    headers,
                    true
                );

                resource = prioritizedResources.poll();
            }
        }
    }

    /**
     * Every source is accepted, so this check skips no file.
     */
    @Override
    protected boolean shouldDownload(String source) {
        return true;
    }

    /**
     * Nothing is prepared here; the file list is built in startDownloads.
     */
    @Override
    protected void prepareDownloads() throws Exception {
    }

    @Override
    public void doWork() throws Throwable {
        DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Beginning download for shared resource: %s", _sharedResourceId);
        super.doWork();
    }

    @Override
    public boolean cancel() {
        DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Cancelling download for shared resource: %s", _sharedResourceId);

        return super.cancel();
    }

    @Override
    public boolean pause() {
        DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Pausing download for shared resource: %s", _sharedResourceId);
        return super.pause();
    }

    @Override
    public boolean resume() {
        DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Resuming download for shared resource: %s", _sharedResourceId);
        return super.resume();
    }

    /**
     * If persisting fails, the error is logged and not rethrown. The flag is then set on the
     * object but may not be saved, and success is still logged.
     */
    @Override
    protected void onOperationSuccess() {
        _sharedResource.setDownloaded(_key, SharedResource.DownloadPart.JSON_RESOURCES);

        try {
            _sharedResource.persist();
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.SHARED_RESOURCE,
                e,
                "Failed to persist resources download flag for shared resource: %s",
                _sharedResourceId);
        }

        DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Successful download for shared resource: %s", _sharedResourceId);
    }

    @Override
    protected void onOperationFailure() {
        DpsLog.w(DpsLogCategory.SHARED_RESOURCE, "Failed download for shared resource: %s", _sharedResourceId);
    }

    /**
     * Sums the manifest lengths of the resources still pending; for example, two pending tasks for
     * resources of 100 and 250 bytes give a maximum of 350. Tasks with no recorded source are
     * skipped silently. Sources missing from _validResources are logged and skipped.
     */
    @Override
    protected OperationProgress getOperationProgress(HashMap<File, DpsDownloadTask> pendingDownloads) {
        int maxProgress = 0;
        for (DpsDownloadTask task : pendingDownloads.values()) {
            String source = _taskToSourceMap.get(task);

            if (source != null) {
                Resource resource = _validResources.get(source);

                if (resource != null) {
                    maxProgress += resource.length;
                } else {
                    DpsLog.w(DpsLogCategory.SHARED_RESOURCE,
                        "Failed to find a matching resource in the manifest resource list. This resource will not contribute to maximum download progress. %s",
                        source);
                }
            }
        }

        return new FileListDownloadProgress(maxProgress);
    }

    @Override
    public String getThreadDescription() {
        return _sharedResourceId;
    }
}

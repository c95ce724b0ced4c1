/*
 * Base for operations that download an article's files into its temporary root and then its final
 * root. Each constructor captures the resource map from the article manifest and the delivery URL
 * for the manifest. Subclasses queue files through the prepareAndStartDownload overloads, which
 * resolve an MD5 from the manifest and end in the four-argument superclass method using that URL.
 * The manifest also limits which sources shouldDownload accepts and sizes the progress. The
 * superclass drives these hooks.
 */
package com.cytaza.android2.operation.article;

import com.cytaza.android2.articlemodel.Asset;
import com.cytaza.android2.configuration.SettingsService;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.downloadmanager.DpsDownloadManager;
import com.cytaza.android2.downloadmanager.DpsDownloadTask;
import com.cytaza.android2.logging.LoggingService;
import com.cytaza.android2.model.Article;
import com.cytaza.android2.model.Purgeable;
import com.cytaza.android2.model.vo.ArticleManifestDescriptor;
import com.cytaza.android2.model.vo.Resource;
import com.cytaza.android2.operation.FileListDownloadOperation;
import com.cytaza.android2.operation.FileListDownloadProgress;
import com.cytaza.android2.operation.OperationProgress;
import com.cytaza.android2.utils.concurrent.BackgroundExecutor;
import com.cytaza.android2.utils.concurrent.ThreadUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public abstract class
        AbstractArticleDownloadOperation extends FileListDownloadOperation {
    protected final Article _article;
    /**
     * Null when the article had no manifest at construction. In that case every source is accepted
     * and no MD5 can be found.
     */
    private final Map<String, Resource> _validResources;
    /**
     * Built once from the manifest href, and used as the base URL for every file queued through
     * the String overload.
     */
    private final String _manifestDownloadUrl;

    @Inject LoggingService _loggingService;

    /**
     * isStateChanging is passed straight to the superclass. The article supplies both the
     * temporary root and the final root.
     */
    public AbstractArticleDownloadOperation(final Article article,
                                            final DownloadTaskProgressListener listener,
                                            final DpsDownloadManager downloadManager,
                                            final ThreadUtils threadUtils,
                                            final BackgroundExecutor executor,
                                            final SettingsService settingsService,
                                            final boolean isStateChanging) throws IOException {
        super(isStateChanging,
                article.getTempRoot(),
                article.getRoot(),
                listener,
                downloadManager,
                threadUtils,
                executor,
                settingsService);
        _article = article;
        final ArticleManifestDescriptor manifest = _article.getManifest();
        _validResources = manifest == null ? null : manifest.resources;
        // _settingsService is assigned by the superclass constructor, so it is already set when
        // this line runs.
        _manifestDownloadUrl = _settingsService.createDeliveryUrl(_article.getManifestHref());
    }

    /**
     * Same as the other constructor, but always passes true for the state-changing flag.
     */
    public AbstractArticleDownloadOperation(final Article article,
                                            final DownloadTaskProgressListener listener,
                                            final DpsDownloadManager downloadManager,
                                            final ThreadUtils threadUtils,
                                            final BackgroundExecutor executor,
                                            final SettingsService settingsService) throws IOException {
        super(true,
                article.getTempRoot(),
                article.getRoot(),
                listener,
                downloadManager,
                threadUtils,
                executor,
                settingsService);
        _article = article;
        final ArticleManifestDescriptor manifest = _article.getManifest();
        _validResources = manifest == null ? null : manifest.resources;
        _manifestDownloadUrl = _settingsService.createDeliveryUrl(_article.getManifestHref());
    }

    @Override
    protected Purgeable getPurgeable() {
        return _article;
    }

    /**
     * Legacy folio articles get a null progress. Otherwise the maximum is the sum of the manifest
     * lengths of the resources behind the pending tasks. For example, two pending tasks whose
     * sources list lengths 100 and 250 give a maximum of 350. A task with no source mapping adds
     * nothing silently. A mapped source missing from the manifest adds nothing and logs a warning.
     */
    @Override
    protected OperationProgress getOperationProgress(HashMap<File, DpsDownloadTask> pendingDownloads) {
        OperationProgress progress = null;

        if (!_article.isLegacyFolioFormat()) {
            int maxProgress = 0;
            HashMap<String, Resource> resources = _article.getManifest().resources;
            Iterator<DpsDownloadTask> taskItor = pendingDownloads.values().iterator();
            while (taskItor.hasNext()) {
                DpsDownloadTask task = taskItor.next();
                // _taskToSourceMap is inherited and links each queued task back to the source
                // string it was started for.
                String source = _taskToSourceMap.get(task);
                if (source != null) {
                    Resource resource = resources.get(source);
                    if (resource != null) {
                        maxProgress += resource.length;
                    } else {
                        DpsLog.w(DpsLogCategory.ARTICLE_DOWNLOAD, "Failed to find a matching resource in the manifest resource list. This resource will not contribute to maximum download progress. %s", source);
                    }
                }
            }

            progress = new FileListDownloadProgress(maxProgress);
        }

        return progress;
    }

    /**
     * No-op override: this class adds no preparation step of its own.
     */
    @Override
    protected void prepareDownloads() throws Exception {
    }

    protected final DpsDownloadTask prepareAndStartDownload(final Resource resource,
                                                            final boolean start) throws IOException {
        // A null resource yields null; otherwise its href and md5 go to the String overload.
        return resource == null ? null : prepareAndStartDownload(resource.href, resource.md5, start);
    }

    protected final void prepareAndStartDownload(final List<Asset> assets,
                                                 final boolean start) throws IOException {
        // A null list is ignored, and each asset is queued in list order.
        if (assets != null) {
            for (final Asset asset : assets) {
                prepareAndStartDownload(asset, start);
            }
        }
    }

    protected final void prepareAndStartDownload(final Asset asset,
                                                 final boolean start) throws IOException {
        if (asset != null) {
            // The asset carries only a source, so its checksum is looked up in the manifest and
            // may be null.
            prepareAndStartDownload(asset.source, getMD5(asset.source), start);
        }
    }

    protected final DpsDownloadTask prepareAndStartDownload(final String source,
                                                            final String md5,
                                                            final boolean start) throws IOException {
        // A null source returns null without queuing anything.
        return source == null ? null : prepareAndStartDownload(_manifestDownloadUrl, source, md5, start);
    }


    @Override
    protected boolean shouldDownload(String source) {
        // Without a manifest every source passes. With one, only sources that are keys in the
        // manifest map are downloaded.
        return _validResources == null || _validResources.containsKey(source);
    }

    /**
     * Returns null when there is no manifest or the source is not listed in it.
     */
    protected String getMD5(String source) {
        if (_validResources != null) {
            Resource resource = _validResources.get(source);
            if (resource != null) {
                return resource.md5;
            }
        }
        return null;
    }

    @Override
    public String getThreadDescription() {
        // The article id labels the thread running this operation.
        return _article.getId();
    }
}

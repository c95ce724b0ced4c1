/*
 * Download step for an article's XML files. startDownloads checks the manifest and queues the
 * index XML and, when present, the overlays XML, each with its MD5. On success the article is
 * marked as having that part downloaded and is persisted; on failure, and on a failed persist, an
 * ArticleDownloadError event is sent through the logging service.
 */
package com.cytaza.android2.operation.article;

import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.downloadmanager.DpsDownloadTask;
import com.cytaza.android2.logging.LoggingService;
import com.cytaza.android2.model.Article;
import com.cytaza.android2.model.vo.ArticleManifestDescriptor;
import com.cytaza.android2.operation.OperationProgress;

import java.io.File;
import java.sql.SQLException;
import java.util.HashMap;

public class ArticleAndOverlaysXmlDownloadOperation extends AbstractArticleDownloadOperation {

    // - Constructor
    // =============================================================================
    @SuppressWarnings("unused")
    protected ArticleAndOverlaysXmlDownloadOperation() throws java.io.IOException {
        super(null, null, null, null, null, null);
    }

    // - Public Methods ============================================================================
    @Override
    public String getThreadDescription() {
        return _article.getId();
    }

    // - Protected Methods =========================================================================
    
    @Override
    protected void startDownloads() throws Exception {
        DpsLog.d(DpsLogCategory.ARTICLE_DOWNLOAD, "Beginning article and overlays xml download for article:%s", _article.getId());

        final ArticleManifestDescriptor manifest = _article.getManifest();

        // Each check throws IllegalStateException before any download starts: a missing manifest,
        // a missing index href, or an HTML index, whose articles have no article or overlay XML.
        if (manifest == null) {
            throw new IllegalStateException("Manifest was null for article " + _article.getId());
        } else if (manifest.indexHRef == null) {
            throw new IllegalStateException("Article href was null in the manifest. " + _article.getId());
        } else if (manifest.isHtmlIndexType()) {
            throw new IllegalStateException("This is an html article. Don't download article or overlay xmls. " + _article.getId());
        } else {
            // The index XML is always queued; the overlays XML is queued only when overlaysHRef is
            // set, so an article without overlays downloads one file.
            final String articleXMLMD5 = getMD5(manifest.indexHRef);
            prepareAndStartDownload(manifest.indexHRef, articleXMLMD5, true);

            // Overlays are optional
            if (manifest.overlaysHRef != null) {
                final String overlayXMLMD5 = getMD5(manifest.overlaysHRef);
                prepareAndStartDownload(manifest.overlaysHRef, overlayXMLMD5, true);
            }

        }
    }

    @Override
    protected OperationProgress getOperationProgress(final HashMap<File, DpsDownloadTask> downloadTasks) {
        // Supplies no progress object, whatever download tasks are passed.
        return null;
    }

    @Override
    protected void onOperationSuccess() {
        _article.setDownloaded(_key, this, Article.DownloadPart.ARTICLE_AND_OVERLAYS_XML);

        // A failed persist is logged and reported but not rethrown, so the article keeps the
        // downloaded mark set above and the success message below is still logged.
        try {
            _article.persist();
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.ARTICLE_DOWNLOAD, e, "Failed to persist article and overlays xml");
            _loggingService.createLogBuilder().setEntityId(_article.getId()).setClientEvent(LoggingService.ClientEvent.ArticleDownloadError).
                    setMessage("Failed to persist article and overlays xml").send();
        }

        DpsLog.d(DpsLogCategory.ARTICLE_DOWNLOAD, "Successful article and overlays xml download for article:%s", _article.getId());
    }

    @Override
    protected void onOperationFailure() {
        // One message string feeds both the local log and the reported ArticleDownloadError event,
        // so the two carry the same text.
        final String errorMessage = "Failed article and overlays xml download for article: " + _article.getId();

        DpsLog.e(DpsLogCategory.ARTICLE_DOWNLOAD, errorMessage);
        _loggingService.createLogBuilder().setEntityId(_article.getId()).setClientEvent(LoggingService.ClientEvent.ArticleDownloadError).
                setMessage(errorMessage).send();
    }
}

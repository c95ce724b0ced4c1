/*
 * Copies an article's shared resources from its manifest JSON into the article and marks that part
 * as downloaded. It does nothing if the part is already marked.
 */
package com.cytaza.android2.operation.article;

import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.model.Article;
import com.cytaza.android2.operation.Operation;
import com.cytaza.android2.operation.OperationProgress;

import java.util.ArrayList;

/***
 * An operation that sets the article's shared resources from its manifest JSON
 * and marks the shared resource objects as downloaded.
 */
public class SetArticleSharedResourcesOperation extends Operation<OperationProgress> {

    private final Article _article;

    public SetArticleSharedResourcesOperation(Article article) {
        super(true);

        _isCancelable = true;
        _article = article;
    }

    @Override
    public void doWork() throws Throwable {

        // Checking the downloaded flag keeps the body from running again once the part is marked.
        // getManifestJson must already be set, since its result is dereferenced here without a
        // check.
        if (!_article.isDownloaded(Article.DownloadPart.SHARED_RESOURCE_OBJECTS)) {
            DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Beginning set shared resource operation for article %s", _article.getId());

            _article.setArticleSharedResources(_key, new ArrayList<>(_article.getManifestJson().articleSharedResources.values()));
            _article.setDownloaded(_key, this, Article.DownloadPart.SHARED_RESOURCE_OBJECTS);
            // persist runs after both updates, so both changes are saved by a single call.
            _article.persist();

            DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Completed set shared resource operation for article %s", _article.getId());
        }
    }

    @Override
    public String getThreadDescription() {
        return _article.getId();
    }
}

/*
 * Builds an ordered list of three steps that bring one shared resource, taken from an
 * article-resource join, onto the device: fetch its manifest JSON, parse it, then download the
 * resources it lists. Each step first checks the shared resource's own state and is submitted only
 * when that check shows the work is still outstanding, so a rerun skips the parts already done.
 * Every submitted operation comes from a get-or-create call on the shared resource and is resumed
 * before it is handed back to the list.
 */
package com.cytaza.android2.operation.article;

import com.cytaza.android2.model.Article;
import com.cytaza.android2.model.Collection;
import com.cytaza.android2.model.SharedResource;
import com.cytaza.android2.model.joins.ArticleSharedResource;
import com.cytaza.android2.operation.FileListDownloadOperation;
import com.cytaza.android2.operation.Operation;
import com.cytaza.android2.operation.OperationList;
import com.cytaza.android2.operation.OperationProgress;

@SuppressWarnings("WeakerAccess")
public class SharedResourceDownloadOperationList extends OperationList {
    private final Collection _collection;
    private final Article _article;
    private final SharedResource _sharedResource;
    private final FileListDownloadOperation.DownloadTaskProgressListener _progressListener;

    public SharedResourceDownloadOperationList(Collection collection, ArticleSharedResource articleSharedResource, FileListDownloadOperation.DownloadTaskProgressListener progressListener) {
        _collection = collection;
        _article = articleSharedResource.getArticle();
        _sharedResource = articleSharedResource.getSharedResource();
        _progressListener = progressListener;
    }

    @Override
    protected OperationListItem[] getItems() {
        OperationListItem jsonDownload = new OperationListItem() {
            @Override
            public boolean needsToPerformOperation() {
                // Skipped once the JSON part is flagged as downloaded; the JSON download operation
                // sets this flag when it succeeds.
                return !_sharedResource.isDownloaded(SharedResource.DownloadPart.JSON);
            }

            @Override
            public Operation<OperationProgress> submitOperation() throws Exception {
                Operation op = _sharedResource.getOrCreateSharedResourceJsonDownloadOperation(_collection, _article);
                op.resume();
                return op;
            }
        };

        OperationListItem jsonParse = new OperationListItem() {
            @Override
            public boolean needsToPerformOperation() {
                // A non-null manifest means parsing already happened, whether in this run or an
                // earlier one.
                return _sharedResource.getManifestJson() == null;
            }

            @Override
            public Operation<OperationProgress> submitOperation() throws Exception {
                Operation op = _sharedResource.getOrCreateSharedResourceJsonParseOperation();
                op.resume();
                return op;
            }
        };

        OperationListItem primaryDownload = new OperationListItem() {
            @Override
            public boolean needsToPerformOperation() {
                // Checks the JSON_RESOURCES part, a separate flag from the JSON part checked by
                // the first step.
                return !_sharedResource.isDownloaded(SharedResource.DownloadPart.JSON_RESOURCES);
            }

            @Override
            public Operation<OperationProgress> submitOperation() throws Exception {
                Operation op = _sharedResource.getOrCreateSharedResourceDownloadOperation(_progressListener);
                op.resume();
                return op;
            }
        };

        // Order matters: the parse step reads manifest.json from the resource root, and the JSON
        // download step is what writes that file there.
        return (new OperationListItem[]{
                jsonDownload,
                jsonParse,
                primaryDownload
        });
    }
}

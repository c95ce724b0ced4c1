/*
 * Splits the work of getting one article ready into two bucket items, each with a check for
 * whether it is needed and a way to start it. The first covers downloading and parsing the
 * article, and is needed while the article is not installed or not yet parsed. The second covers
 * shared resources, and is needed until that download part is marked done. Each item builds an
 * operation list through the injected OperationFactory, starts it and returns it.
 */
package com.cytaza.android2.operation.article;

import com.cytaza.android2.model.Article;
import com.cytaza.android2.model.joins.CollectionElement;
import com.cytaza.android2.operation.FileListDownloadOperation;
import com.cytaza.android2.operation.FileListDownloadProgress;
import com.cytaza.android2.operation.Operation;
import com.cytaza.android2.operation.OperationBucket;
import com.cytaza.android2.operation.OperationFactory;

import javax.inject.Inject;

public class ArticleDownloadAndParseOperationBucket extends OperationBucket {

    @Inject
    OperationFactory _operationFactory;

    private final CollectionElement _collectionElement;
    private final Article _article;

    public ArticleDownloadAndParseOperationBucket(
        CollectionElement collectionElement,
        Article article) {
        _collectionElement = collectionElement;
        _article = article;
    }

    @Override
    protected OperationBucketItem[] getItems() {
        // The items read the bucket's article and collection element fields, so each call to
        // getItems builds fresh items over the same article.
        OperationBucketItem parseOperation = new OperationBucketItem() {

            @Override
            public boolean needsToPerformOperation() {
                // isInstalled is asked with false. A parsed but uninstalled article still needs
                // this item, and so does an installed but unparsed one.
                return !_article.isInstalled(false)
                    || !_article.isParsed();
            }

            @Override
            public Operation submitOperation(FileListDownloadOperation.DownloadTaskProgressListener listener) throws Exception {
                Operation op = _operationFactory.createArticleDownloadAndParseOperationList(_article, _collectionElement, listener);
                // Started before being returned, so the caller receives an operation that is
                // already running.
                op.start();
                return op;
            }
        };
        OperationBucketItem downloadSharedResourceItem = new OperationBucketItem() {

            @Override
            public boolean needsToPerformOperation() {
                return !_article.isDownloaded(Article.DownloadPart.SHARED_RESOURCE_OBJECTS);
            }

            @Override
            public Operation submitOperation(FileListDownloadOperation.DownloadTaskProgressListener listener) throws Exception {
                Operation op = _operationFactory.createArticleSharedResourcesDownloadOperationList(_article, _collectionElement, listener);
                op.start();
                return op;
            }
            
        };

        // Listed with the parse item first and the shared resources item second.
        return new OperationBucketItem[]{parseOperation, downloadSharedResourceItem};
    }

    @Override
    protected FileListDownloadProgress getInitialDownloadProgress() {
        return null;
    }

    /**
     * Neither success nor failure needs extra handling at the bucket level.
     */
    @Override
    protected void onOperationSuccess() {
    }

    @Override
    protected void onOperationFailure() {
    }

    @Override
    public String getThreadDescription() {
        return _article.getId();
    }
}

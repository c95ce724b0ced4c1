/*
 * Builds a two-step operation list for one article in a collection: bring the article's metadata
 * up to date, then download and parse its content. Each step is an OperationListItem that first
 * decides whether it is needed from the article's current state. If it is, the step asks the
 * injected OperationFactory for an operation and starts it. The injected fields are read only when
 * the items run, so injection must happen before then.
 */
package com.cytaza.android2.operation.article;

import com.cytaza.android2.collectionview.controller.ArticleViewUtils;
import com.cytaza.android2.model.Article;
import com.cytaza.android2.model.Collection;
import com.cytaza.android2.model.joins.CollectionElement;
import com.cytaza.android2.operation.Operation;
import com.cytaza.android2.operation.OperationFactory;
import com.cytaza.android2.operation.OperationList;
import com.cytaza.android2.operation.OperationProgress;

import java.io.FileNotFoundException;

import javax.inject.Inject;

public class ArticleUpdateAndDownloadOperationList extends OperationList {
    private final Collection _collection;
    private final Article _article;
    private final CollectionElement _collectionElement;

    @Inject
    ArticleViewUtils _articleViewUtils;
    @Inject
    OperationFactory _operationFactory;

    /**
     * The three model objects are held for the lifetime of the list and captured by both items
     * built in getItems.
     */
    public ArticleUpdateAndDownloadOperationList(Collection collection, 
                                      CollectionElement collectionElement,
                                      Article article) {
        _collection = collection;
        _collectionElement = collectionElement;
        _article = article;
    }

    @Override
    protected OperationListItem[] getItems() {
        OperationListItem articleUpdate = new OperationListItem() {
            @Override
            public boolean needsToPerformOperation() {
                // A shell article, meaning one whose isShell() is true, always takes the update
                // step; otherwise the decision is left to ArticleViewUtils.
                return (_article.isShell() ||
                        _articleViewUtils.needsUpdateOperation(_article, _collection));
            }

            @Override
            public Operation<OperationProgress> submitOperation() throws DoubleStartException, FileNotFoundException {
                Operation operation = _operationFactory.createArticleUpdateOperationList(_article, _collection);
                // The operation is started here before being returned, so the caller receives an
                // operation already in progress.
                operation.start();
                return operation;
            }
        };

        OperationListItem articleDownload = new OperationListItem() {
            @Override
            public boolean needsToPerformOperation() {
                // Passing true to isInstalled selects its stricter check. The download runs if
                // that check fails or the content is not parsed, for example installed but
                // unparsed.
                return !_article.isInstalled(true) || !_article.isParsed();
            }

            @Override
            public Operation<OperationProgress> submitOperation() throws DoubleStartException, FileNotFoundException {
                Operation operation = _operationFactory.createArticleDownloadAndParseOperationBucket(_article, _collectionElement);
                operation.start();
                return operation;
            }
        };

        // The update item comes before the download item in the returned array.
        return new OperationListItem[] { articleUpdate, articleDownload };
    }
}

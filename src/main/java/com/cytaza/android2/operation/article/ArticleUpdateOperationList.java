/*
 * Refreshes an article's metadata and entitlement data as an ordered list of four conditional
 * steps. The steps are: the article's metadata, the collection's entitlements, the article's
 * product ids and the article's entitlements. Each step asks the injected ArticleViewUtils whether
 * it is needed, and if so returns the operation produced by the model's own refresh method. The
 * thread description is the article id.
 */
package com.cytaza.android2.operation.article;

import com.cytaza.android2.collectionview.controller.ArticleViewUtils;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.model.Article;
import com.cytaza.android2.model.Collection;
import com.cytaza.android2.operation.Operation;
import com.cytaza.android2.operation.OperationList;
import com.cytaza.android2.operation.OperationProgress;

import java.io.FileNotFoundException;

import javax.inject.Inject;

public class ArticleUpdateOperationList extends OperationList {
    private final Collection _collection;
    private final Article _article;

    @Inject
    ArticleViewUtils _articleViewUtils;

    /**
     * Note the argument order is article then collection, the reverse of
     * ArticleUpdateAndDownloadOperationList's constructor.
     */
    public ArticleUpdateOperationList(Article article, Collection collection) {
        _collection = collection;
        _article = article;
    }

    @Override
    protected OperationListItem[] getItems() {
        OperationListItem articleRefresh = new OperationListItem() {
            @Override
            public boolean needsToPerformOperation() {
                // Metadata refresh depends only on the article's state, not on the collection.
                return _articleViewUtils.needsRefresh(_article);
            }

            @Override
            public Operation<OperationProgress> submitOperation() throws DoubleStartException, FileNotFoundException {
                DpsLog.d(DpsLogCategory.ARTICLE_UPDATE, "Updating article metadata for %s",
                        _article.getId());
                // The refresh operation is returned as the model produces it; unlike the download
                // list, no start() call is made here.
                return _article.refresh();
            }
        };

        OperationListItem refreshCollectionEntitlements = new OperationListItem() {
            @Override
            public boolean needsToPerformOperation() {
                // This check takes both collection and article into account, though only the
                // collection's entitlements are refreshed.
                return _articleViewUtils.needsSynchronousEntitlementRefresh(_collection, _article);
            }

            @Override
            public Operation<OperationProgress> submitOperation() throws DoubleStartException, FileNotFoundException {
                DpsLog.d(DpsLogCategory.ARTICLE_UPDATE, "Synchronously updating collection entitlements for %s", _collection.getId());
                return _collection.refreshEntitlements();
            }
        };

        OperationListItem refreshArticleProductIds = new OperationListItem() {
            @Override
            public boolean needsToPerformOperation() {
                // The product-id step and the article-entitlement step below use this same
                // condition: both the collection and the article must report needing an
                // entitlement refresh, so either both are needed or neither is.
                return _articleViewUtils.needsEntitlementRefresh(_collection) &&
                        _articleViewUtils.needsEntitlementRefresh(_article);
            }

            @Override
            public boolean isFailureTerminal() {
                // This is the only item in the list that overrides isFailureTerminal, reporting a
                // failed product-id refresh as non-terminal; the other three keep the inherited
                // behaviour.
                return false;
            }

            @Override
            public Operation<OperationProgress> submitOperation() throws DoubleStartException, FileNotFoundException {
                DpsLog.d(DpsLogCategory.ARTICLE_UPDATE, "Synchronously updating article product ids for %s", _article.getId());
                return _article.refreshProductIds();
            }
        };

        OperationListItem refreshArticleEntitlements = new OperationListItem() {
            @Override
            public boolean needsToPerformOperation() {
                return _articleViewUtils.needsEntitlementRefresh(_collection) &&
                        _articleViewUtils.needsEntitlementRefresh(_article);
            }

            @Override
            public Operation<OperationProgress> submitOperation() throws DoubleStartException, FileNotFoundException {
                DpsLog.d(DpsLogCategory.ARTICLE_UPDATE, "Synchronously updating article entitlements for %s", _article.getId());
                return _article.refreshEntitlements();
            }
        };

        // Product ids are listed before article entitlements, and the collection's entitlements
        // before both.
        return new OperationListItem[] { articleRefresh, refreshCollectionEntitlements, refreshArticleProductIds, refreshArticleEntitlements };
    }

    @Override
    public String getThreadDescription() {
        // The article id labels the thread, so runs for different articles can be told apart.
        return _article.getId();
    }
}

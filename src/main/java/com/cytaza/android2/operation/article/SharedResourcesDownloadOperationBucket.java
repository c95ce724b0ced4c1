/*
 * For one article, gathers one item per shared resource listed in the article's parsed manifest,
 * and lets the bucket run each item whose resource is not yet installed. Each item uses the
 * injected OperationFactory to create a SharedResourceDownloadOperationList for its resource and
 * starts it. _operationFactory must therefore be injected before any item is submitted. No initial
 * progress is given, and the success and failure hooks do nothing.
 */
package com.cytaza.android2.operation.article;

import com.cytaza.android2.model.Article;
import com.cytaza.android2.model.Collection;
import com.cytaza.android2.model.joins.ArticleSharedResource;
import com.cytaza.android2.operation.FileListDownloadOperation;
import com.cytaza.android2.operation.FileListDownloadProgress;
import com.cytaza.android2.operation.Operation;
import com.cytaza.android2.operation.OperationBucket;
import com.cytaza.android2.operation.OperationFactory;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

@SuppressWarnings("WeakerAccess")
public class SharedResourcesDownloadOperationBucket extends OperationBucket {
    private final Collection _collection;
    private final Article _article;
    private final FileListDownloadOperation.DownloadTaskProgressListener _progressListener;
    @Inject OperationFactory _operationFactory;

    public SharedResourcesDownloadOperationBucket(Collection collection, Article article, FileListDownloadOperation.DownloadTaskProgressListener progressListener) {
        _collection = collection;
        _article = article;
        _progressListener = progressListener;
    }

    @Override
    protected FileListDownloadProgress getInitialDownloadProgress() {
        return null;
    }

    @Override
    protected void onOperationSuccess() {

    }

    @Override
    protected void onOperationFailure() {

    }

    @Override
    public String getThreadDescription() {
        // Threads for this bucket are labelled with the article id.
        return _article.getId();
    }

    @Override
    protected OperationBucketItem[] getItems() {
        List<OperationBucketItem> itemList = new ArrayList<>();
        // Requires the article's manifest to be parsed already. Each value of the map gives one
        // item, and an empty map yields an empty array.
        for (final ArticleSharedResource articleSharedResource : _article.getManifestJson().articleSharedResources.values()) {
            itemList.add(new OperationBucketItem() {
                @Override
                public boolean needsToPerformOperation() {
                    // Resources that are already installed are skipped, so a rerun only downloads
                    // the missing ones.
                    return !articleSharedResource.getSharedResource().isInstalled();
                }

                @Override
                public Operation submitOperation(FileListDownloadOperation.DownloadTaskProgressListener progressListener) throws Exception {
                    Operation op = _operationFactory.createSharedResourceDownloadOperationList(_collection, articleSharedResource, _progressListener);
                    // The list is started here, while the list's own steps are resumed.
                    op.start();
                    return op;
                }
            });
        }

        // Copies the items into an array of the same size, keeping the order in which the map's
        // values were visited.
        OperationBucketItem[] items = new OperationBucketItem[itemList.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = itemList.get(i);
        }
        return items;
    }
}

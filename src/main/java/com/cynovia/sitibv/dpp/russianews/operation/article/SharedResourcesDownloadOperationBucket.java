/*
 * Groups the downloads of all shared resources listed in an article's parsed manifest. getItems
 * makes one item per ArticleSharedResource in that manifest. An item is skipped when its resource
 * is already installed; otherwise it starts a SharedResourceDownloadOperationList built by the
 * injected OperationFactory. The article's manifest must already be parsed when getItems is
 * called, because it is read without a null check. There is no initial progress, and the success
 * and failure hooks do nothing.
 */
package com.cynovia.sitibv.dpp.russianews.operation.article;

import com.cynovia.sitibv.dpp.russianews.model.Article;
import com.cynovia.sitibv.dpp.russianews.model.Collection;
import com.cynovia.sitibv.dpp.russianews.model.joins.ArticleSharedResource;
import com.cynovia.sitibv.dpp.russianews.operation.FileListDownloadOperation;
import com.cynovia.sitibv.dpp.russianews.operation.FileListDownloadProgress;
import com.cynovia.sitibv.dpp.russianews.operation.Operation;
import com.cynovia.sitibv.dpp.russianews.operation.OperationBucket;
import com.cynovia.sitibv.dpp.russianews.operation.OperationFactory;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class SharedResourcesDownloadOperationBucket extends OperationBucket {

    /**
     * Injected after construction, so it is only usable from submitOperation and not from the
     * constructor.
     */
    @Inject
    OperationFactory _operationFactory;

    private final Collection _collection;
    private final Article _article;
    private final FileListDownloadOperation.DownloadTaskProgressListener _progressListener;

    public SharedResourcesDownloadOperationBucket(Collection collection, Article article, FileListDownloadOperation.DownloadTaskProgressListener progressListener) {
        _collection = collection;
        _article = article;
        _progressListener = progressListener;
    }

    @Override
    protected OperationBucketItem[] getItems() {
        List<OperationBucketItem> itemList = new ArrayList<>();

        // Each value in the manifest's shared-resource map becomes exactly one item, in the map's
        // iteration order.
        for (final ArticleSharedResource articleSharedResource : _article.getManifestJson().articleSharedResources.values()) {
            itemList.add(new OperationBucketItem() {
                @Override
                public boolean needsToPerformOperation() {
                    return !articleSharedResource.getSharedResource().isInstalled();
                }

                @Override
                public Operation submitOperation(FileListDownloadOperation.DownloadTaskProgressListener progressListener) throws Exception {
                    // The bucket's own listener from the constructor is passed on, so the
                    // submitOperation argument is not used.
                    Operation op = _operationFactory.createSharedResourceDownloadOperationList(_collection, articleSharedResource, _progressListener);
                    // Started here rather than resumed, unlike the steps inside the list.
                    op.start();
                    return op;
                }
            });
        }

        // The list is copied to an array in the same order. An empty map gives a zero-length
        // array.
        OperationBucketItem[] items = new OperationBucketItem[itemList.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = itemList.get(i);
        }

        return items;
    }

    @Override
    protected FileListDownloadProgress getInitialDownloadProgress() {
        // Returns null, so the bucket supplies no starting download progress.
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
        return _article.getId();
    }

}

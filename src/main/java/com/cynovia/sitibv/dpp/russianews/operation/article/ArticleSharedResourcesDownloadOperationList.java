/*
 * Builds the steps for an article's shared resources: download its JSON manifest, parse it,
 * download listed shared resources not yet installed, then record them on the article. getItems
 * returns four OperationListItem objects, each pairing a check on article state with an
 * OperationFactory call that creates and starts an operation. The factory comes by field injection
 * after construction, so it must be injected before any item is submitted. With the prefetch flag
 * set, the last two steps always report they are not needed, leaving only the manifest fetch and
 * parse.
 */
package com.cynovia.sitibv.dpp.russianews.operation.article;

import com.cynovia.sitibv.dpp.russianews.model.Article;
import com.cynovia.sitibv.dpp.russianews.model.joins.ArticleSharedResource;
import com.cynovia.sitibv.dpp.russianews.model.joins.CollectionElement;
import com.cynovia.sitibv.dpp.russianews.operation.FileListDownloadOperation;
import com.cynovia.sitibv.dpp.russianews.operation.Operation;
import com.cynovia.sitibv.dpp.russianews.operation.OperationFactory;
import com.cynovia.sitibv.dpp.russianews.operation.OperationList;
import com.cynovia.sitibv.dpp.russianews.operation.OperationProgress;

import javax.inject.Inject;

public class ArticleSharedResourcesDownloadOperationList extends OperationList {

    /**
     * Filled by the injection adapter, not the constructor; null until injectMembers runs.
     */
    @Inject
    OperationFactory _operationFactory;
    private final CollectionElement _collectionElement;
    private final Article _article;
    private final FileListDownloadOperation.DownloadTaskProgressListener _progressListener;
    private final boolean _isPrefetch;

    public ArticleSharedResourcesDownloadOperationList(Article article, CollectionElement collectionElement,
                                                       FileListDownloadOperation.DownloadTaskProgressListener progressListener, boolean isPrefetch) {
        _collectionElement = collectionElement;
        _article = article;
        _progressListener = progressListener;
        _isPrefetch = isPrefetch;
    }

    @Override
    protected OperationListItem[] getItems() {
        OperationListItem manifestJsonDownload = new OperationListItem() {
            @Override
            public boolean needsToPerformOperation() {
                // Tests SHARED_RESOURCE_OBJECTS, the same part the final step tests, so the JSON
                // manifest is fetched again until the shared resources are recorded, and always on
                // a pending upgrade.
                return _article.isUpgradePending() || !_article.isDownloaded(Article.DownloadPart.SHARED_RESOURCE_OBJECTS);
            }

            @Override
            public Operation<OperationProgress> submitOperation() throws Exception {
                Operation<OperationProgress> op = _operationFactory.createManifestJsonDownloadOperation(_article, _collectionElement.getCollection());
                op.start();
                return op;
            }
        };
        OperationListItem manifestJsonParse = new OperationListItem() {
            @Override
            public boolean needsToPerformOperation() {
                // Reparses when no manifest is held or the counts differ, e.g. 4 shared resources
                // in the manifest against 3 recorded on the article. The null test comes first so
                // size is never read from a missing manifest.
                return _article.getManifestJson() == null ||
                        (_article.getManifestJson().sharedResources.size() != _article.getArticleSharedResources().size());
            }

            @Override
            public Operation<OperationProgress> submitOperation() throws Operation.DoubleStartException {
                Operation<OperationProgress> op = _operationFactory.createManifestJsonParseOperation(_article);
                op.start();
                return op;
            }
        };
        OperationListItem sharedResourceDownloads = new OperationListItem() {
            @Override
            public boolean needsToPerformOperation() {
                boolean needsToPerformOperation = false;
                // When not prefetching, reads the parsed JSON manifest from the step before and
                // stops at the first resource not installed; an empty map leaves the result false.
                if(!_isPrefetch) {
                    for(ArticleSharedResource as : _article.getManifestJson().articleSharedResources.values()) {
                        if(!as.getSharedResource().isInstalled()) {
                            needsToPerformOperation = true;
                            break;
                        }
                    }
                }
                return needsToPerformOperation;
            }

            @Override
            public Operation<OperationProgress> submitOperation() throws Operation.DoubleStartException {
                Operation<OperationProgress> op = _operationFactory.createSharedResourcesDownloadOperationBucket(
                        _collectionElement.getCollection(), _article, _progressListener);
                op.start();
                return op;
            }
        };
        OperationListItem setArticleSharedResources = new OperationListItem() {
            @Override
            public boolean needsToPerformOperation() {
                // Same as !_isPrefetch && !isDownloaded(SHARED_RESOURCE_OBJECTS).
                return !_isPrefetch ?
                        !_article.isDownloaded(Article.DownloadPart.SHARED_RESOURCE_OBJECTS)
                        : false;
            }

            @Override
            public Operation<OperationProgress> submitOperation() throws Exception {
                Operation<OperationProgress> op = _operationFactory.createSetArticleSharedResourcesOperation(_article);
                op.start();
                return op;
            }
        };
        // The array order puts the manifest download before its parse, which comes before the
        // resource download and the final record step.
        return new OperationListItem[]{manifestJsonDownload, manifestJsonParse, sharedResourceDownloads, setArticleSharedResources};
    }

    @Override
    public String getThreadDescription() {
        // Uses the article id as the thread description.
        return _article.getId();
    }
}

/*
 * Brings one shared resource of an article up to date in three steps: download its manifest JSON,
 * parse that file, then download the resources it lists. Each step is an item whose check reads
 * the resource's current state, so a step already done is skipped. Each submit call gets its
 * operation from the SharedResource and resumes it. The array order matters because the parse step
 * opens the manifest.json file that the first step saves under the resource root.
 */
package com.cynovia.sitibv.dpp.russianews.operation.article;

import com.cynovia.sitibv.dpp.russianews.model.Article;
import com.cynovia.sitibv.dpp.russianews.model.Collection;
import com.cynovia.sitibv.dpp.russianews.model.SharedResource;
import com.cynovia.sitibv.dpp.russianews.model.joins.ArticleSharedResource;
import com.cynovia.sitibv.dpp.russianews.operation.FileListDownloadOperation;
import com.cynovia.sitibv.dpp.russianews.operation.Operation;
import com.cynovia.sitibv.dpp.russianews.operation.OperationList;
import com.cynovia.sitibv.dpp.russianews.operation.OperationProgress;

public class SharedResourceDownloadOperationList extends OperationList {

    private final Collection _collection;
    private final Article _article;
    private final SharedResource _sharedResource;
    private final FileListDownloadOperation.DownloadTaskProgressListener _progressListener;

    /**
     * The article and shared resource are taken from the join object once, up front. The progress
     * listener is kept only for the last step.
     */
    public SharedResourceDownloadOperationList(Collection collection, ArticleSharedResource articleSharedResource, FileListDownloadOperation.DownloadTaskProgressListener progressListener) {
        _collection = collection;
        _article = articleSharedResource.getArticle();
        _sharedResource = articleSharedResource.getSharedResource();
        _progressListener = progressListener;
    }

    @Override
    protected OperationListItem[] getItems() {

        OperationListItem jsonDownload = new OperationListItem() {
            // Skipped once the DownloadPart.JSON flag is set. SharedResourceJsonDownloadOperation
            // sets and persists that flag when its download succeeds.
            @Override
            public boolean needsToPerformOperation() {
                return !_sharedResource.isDownloaded(SharedResource.DownloadPart.JSON);
            }

            @Override
            public Operation<OperationProgress> submitOperation() throws Exception {
                // The operation is not built here: the SharedResource hands it out for this
                // collection and article, and it is resumed before it is returned to the list.
                Operation op = _sharedResource.getOrCreateSharedResourceJsonDownloadOperation(_collection, _article);
                op.resume();
                return op;
            }
        };

        OperationListItem jsonParse = new OperationListItem() {
            // A null manifest means it has not been parsed yet. SharedResourceJsonParseOperation
            // fills it through setManifestJson, after which this step is skipped.
            @Override
            public boolean needsToPerformOperation() {
                return _sharedResource.getManifestJson() == null;
            }

            @Override
            public Operation<OperationProgress> submitOperation() throws Exception {
                Operation op = _sharedResource.getOrCreateSharedResourceJsonParseOperation();
                op.resume();
                return op;
            }
        };

        // Only this step is given the progress listener, so reported progress covers the listed
        // resource files and not the manifest download or parse.
        OperationListItem primaryDownload = new OperationListItem() {
            @Override
            public boolean needsToPerformOperation() {
                return !_sharedResource.isDownloaded(SharedResource.DownloadPart.JSON_RESOURCES);
            }

            @Override
            public Operation<OperationProgress> submitOperation() throws Exception {
                Operation op = _sharedResource.getOrCreateSharedResourceDownloadOperation(_progressListener);
                op.resume();
                return op;
            }
        };

        return new OperationListItem[] { jsonDownload, jsonParse, primaryDownload };
    }

}

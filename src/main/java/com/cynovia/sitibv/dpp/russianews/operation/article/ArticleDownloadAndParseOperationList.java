/*
 * Builds the steps for fetching one article: download its XML manifest, parse that manifest, then
 * download and parse the article content. getItems returns three OperationListItem objects. Each
 * pairs a test of the article's current state with an OperationFactory call that creates and
 * starts the matching operation, so a step whose result is already present reports it is not
 * needed. The article, collection element, progress listener, prefetch flag and factory are fixed
 * at construction and read by those items. cancel, pause and resume log the article id before
 * deferring to OperationList.
 */
package com.cynovia.sitibv.dpp.russianews.operation.article;

import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.model.Article;
import com.cynovia.sitibv.dpp.russianews.model.joins.CollectionElement;
import com.cynovia.sitibv.dpp.russianews.operation.FileListDownloadOperation;
import com.cynovia.sitibv.dpp.russianews.operation.Operation;
import com.cynovia.sitibv.dpp.russianews.operation.OperationFactory;
import com.cynovia.sitibv.dpp.russianews.operation.OperationList;
import com.cynovia.sitibv.dpp.russianews.operation.OperationProgress;

import java.io.IOException;

public class ArticleDownloadAndParseOperationList extends OperationList {
    private final CollectionElement _collectionElement;
    private final Article _article;
    /**
     * Captured once at construction and read only by the log lines in cancel, pause and resume.
     */
    private final String _articleId;
    private final FileListDownloadOperation.DownloadTaskProgressListener _progressListener;
    /**
     * When true, the content step always reports it is not needed. The two manifest steps ignore
     * this flag, so a prefetch can still fetch and parse the manifest.
     */
    private final boolean _isPrefetch;
    private final OperationFactory _operationFactory;

    public ArticleDownloadAndParseOperationList(Article article, CollectionElement collectionElement, FileListDownloadOperation.DownloadTaskProgressListener progressListener, boolean isPrefetch, OperationFactory operationFactory) {
        _collectionElement = collectionElement;
        _article = article;
        _articleId = article.getId();
        _progressListener = progressListener;
        _isPrefetch = isPrefetch;
        _operationFactory = operationFactory;
    }
    @Override
    protected OperationListItem[] getItems() {
        OperationListItem manifestDownload = new OperationListItem() {
            @Override
            public boolean needsToPerformOperation() {
                // A pending upgrade forces a fresh manifest download even when MANIFEST_XML is
                // already marked downloaded.
                return _article.isUpgradePending() || !_article.isDownloaded(Article.DownloadPart.MANIFEST_XML);
            }

            @Override
            public Operation<OperationProgress> submitOperation() throws IOException, Operation.DoubleStartException {
                // The collection is read from the collection element, so _collectionElement must
                // be non-null by the time this step is submitted.
                Operation<OperationProgress> op = _operationFactory.createManifestXmlDownload(_article, _collectionElement.getCollection());
                op.start();
                return op;
            }
        };
        OperationListItem manifestParse = new OperationListItem() {
            @Override
            public boolean needsToPerformOperation() {
                // Runs on a pending upgrade, or when no parsed manifest is held; in the second
                // case, legacy Folio-format articles skip the step.
                return _article.isUpgradePending() || (_article.getManifest() == null && !_article.isLegacyFolioFormat());
            }

            @Override
            public Operation<OperationProgress> submitOperation() throws Operation.DoubleStartException {
                Operation<OperationProgress> op = _operationFactory.createManifestXmlParse(_article);
                op.start();
                return op;
            }
        };
        OperationListItem articleDownloadAndParse = new OperationListItem() {
            @Override
            public boolean needsToPerformOperation() {
                // Example: not prefetching, assets downloaded but isParsed false gives true, so
                // the step runs. With prefetch set it is false whatever the article state.
                return !_isPrefetch && (!_article.isDownloaded(Article.DownloadPart.PRE_DOWNLOADED_ASSETS) || !_article.isParsed());
            }

            @Override
            public Operation<OperationProgress> submitOperation() throws IOException, Operation.DoubleStartException {
                Operation<OperationProgress> op = _operationFactory.createArticleDownloadAndParse(_article, _progressListener);
                op.start();
                return op;
            }
        };
        // The array order puts the manifest download before its parse, and both before the content
        // step.
        return new OperationListItem[]{manifestDownload, manifestParse, articleDownloadAndParse};
    }

    @Override
    public boolean cancel() {
        DpsLog.v(DpsLogCategory.ARTICLE_DOWNLOAD, "Cancelling article download and parse OperationList for article: %s", _articleId);
        return super.cancel();
    }

    @Override
    public boolean pause() {
        DpsLog.v(DpsLogCategory.ARTICLE_DOWNLOAD, "Pausing article download and parse OperationList for article: %s", _articleId);
        return super.pause();
    }

    @Override
    public boolean resume() {
        DpsLog.v(DpsLogCategory.ARTICLE_DOWNLOAD, "Resuming article download and parse OperationList for article: %s", _articleId);
        return super.resume();
    }

    @Override
    public String getThreadDescription() {
        // Reads the id from the article on each call instead of using _articleId.
        return _article.getId();
    }
}

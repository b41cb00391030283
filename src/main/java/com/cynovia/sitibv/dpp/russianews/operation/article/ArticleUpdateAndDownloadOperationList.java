/*
 * Chains an update and a download for one article. getItems returns two OperationListItem objects.
 * The first starts an update operation list when the article is a shell or ArticleViewUtils
 * reports it needs updating. The second starts the download-and-parse bucket when the article is
 * not installed or not parsed. Both collaborators arrive by field injection after construction.
 * The prefetch flag limits the download to entitled articles and is passed on to the bucket.
 */
package com.cynovia.sitibv.dpp.russianews.operation.article;

import com.cynovia.sitibv.dpp.russianews.collectionview.controller.ArticleViewUtils;
import com.cynovia.sitibv.dpp.russianews.model.Article;
import com.cynovia.sitibv.dpp.russianews.model.Collection;
import com.cynovia.sitibv.dpp.russianews.model.joins.CollectionElement;
import com.cynovia.sitibv.dpp.russianews.operation.Operation;
import com.cynovia.sitibv.dpp.russianews.operation.OperationFactory;
import com.cynovia.sitibv.dpp.russianews.operation.OperationList;
import com.cynovia.sitibv.dpp.russianews.operation.OperationProgress;

import java.io.FileNotFoundException;

import javax.inject.Inject;

public class ArticleUpdateAndDownloadOperationList extends OperationList {

    /**
     * Set by the injection adapter, not the constructor; null until injected.
     */
    @Inject
    ArticleViewUtils _articleViewUtils;
    @Inject
    OperationFactory _operationFactory;

    private final Collection _collection;
    private final CollectionElement _collectionElement;
    private final Article _article;
    private final boolean _isPrefetch;

    public ArticleUpdateAndDownloadOperationList(Collection collection, CollectionElement collectionElement, Article article, boolean isPrefetch) {
        _collection = collection;
        _collectionElement = collectionElement;
        _article = article;
        _isPrefetch = isPrefetch;
    }

    @Override
    protected OperationListItem[] getItems() {
        OperationListItem articleUpdate = new OperationListItem() {
            @Override
            public boolean needsToPerformOperation() {
                // A shell article always updates, and ArticleViewUtils is not consulted for it.
                return _article.isShell() || _articleViewUtils.needsUpdateOperation(_article, _collection);
            }

            @Override
            public Operation<OperationProgress> submitOperation() throws Operation.DoubleStartException, FileNotFoundException {
                Operation<OperationProgress> op = _operationFactory.createArticleUpdateOperationList(_article, _collection);
                op.start();
                return op;
            }
        };
        OperationListItem articleDownload = new OperationListItem() {
            @Override
            public boolean needsToPerformOperation() {
                // Example: prefetch on, article parsed but not installed, not entitled gives
                // false, so prefetch skips it; without prefetch entitlement is not checked.
                return (!_article.isInstalled(true) || !_article.isParsed()) &&
                        (!_isPrefetch || _article.isEntitled());
            }

            @Override
            public Operation<OperationProgress> submitOperation() throws Operation.DoubleStartException, FileNotFoundException {
                // The prefetch flag is forwarded to the factory along with the article and
                // collection element.
                Operation<OperationProgress> op = _operationFactory.createArticleDownloadAndParseOperationBucket(
                        _article, _collectionElement, _isPrefetch);
                op.start();
                return op;
            }
        };
        return new OperationListItem[]{articleUpdate, articleDownload};
    }
}

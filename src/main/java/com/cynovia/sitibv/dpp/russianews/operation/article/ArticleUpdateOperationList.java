/*
 * Builds a fixed list of four conditional steps that refresh an article's metadata, its
 * collection's entitlements, the article's product ids and the article's entitlements. Each step
 * asks the injected ArticleViewUtils whether it is needed before submitting the operation returned
 * by the Article or Collection model. The injected field is set only after construction, so
 * getItems depends on injection having happened. The product-id step is the only one whose failure
 * is marked non-terminal.
 */
package com.cynovia.sitibv.dpp.russianews.operation.article;

import com.cynovia.sitibv.dpp.russianews.collectionview.controller.ArticleViewUtils;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.model.Article;
import com.cynovia.sitibv.dpp.russianews.model.Collection;
import com.cynovia.sitibv.dpp.russianews.operation.Operation;
import com.cynovia.sitibv.dpp.russianews.operation.OperationList;
import com.cynovia.sitibv.dpp.russianews.operation.OperationProgress;

import java.io.FileNotFoundException;

import javax.inject.Inject;

/**
 * An operation list for updating the metadata for an article
 */
public class ArticleUpdateOperationList extends OperationList
{
    //region Fields

    private final Collection _collection;

    /**
     * Both model objects are fixed at construction and shared by every item built in getItems.
     */
    private final Article _article;

    /**
     * Set by the inject adapter, not the constructor; it stays null until members injection runs,
     * so each item's needsToPerformOperation would fail if the list were used before that.
     */
    @Inject
    ArticleViewUtils _articleViewUtils;

    //endregion Fields

    //region Constructors

    public ArticleUpdateOperationList(Article article, Collection collection)
    {
        super();

        _collection = collection;
        _article = article;
    }

    //endregion Constructors

    //region OperationList Overrides

    @Override
    protected OperationListItem[] getItems()
    {
        OperationListItem articleRefresh = new OperationListItem()
        {
            @Override
            public boolean needsToPerformOperation()
            {
                // The metadata step runs only when the article is reported as needing a refresh.
                return _articleViewUtils.needsRefresh(_article);
            }

            @Override
            public Operation<OperationProgress> submitOperation()
                    throws Operation.DoubleStartException, FileNotFoundException
            {
                DpsLog.d(DpsLogCategory.ARTICLE_UPDATE, "Updating article metadata for %s", _article.getId());
                // Returns the article's own refresh operation; a DoubleStartException or
                // FileNotFoundException from it propagates to the caller.
                return _article.refresh();
            }
        };

        OperationListItem refreshCollectionEntitlements = new OperationListItem()
        {
            @Override
            public boolean needsToPerformOperation()
            {
                // Unlike the two later checks, this one weighs the collection and article together
                // to decide whether the collection's entitlements must be refreshed synchronously.
                return _articleViewUtils.needsSynchronousEntitlementRefresh(_collection, _article);
            }

            @Override
            public Operation<OperationProgress> submitOperation()
                    throws Operation.DoubleStartException, FileNotFoundException
            {
                DpsLog.d(DpsLogCategory.ARTICLE_UPDATE, "Synchronously updating collection entitlements for %s",
                        _collection.getId());
                return _collection.refreshEntitlements();
            }
        };

        OperationListItem refreshArticleProductIds = new OperationListItem()
        {
            @Override
            public boolean needsToPerformOperation()
            {
                // Both the collection and the article must need an entitlement refresh; if either
                // does not, the step is skipped.
                return _articleViewUtils.needsEntitlementRefresh(_collection) &&
                        _articleViewUtils.needsEntitlementRefresh(_article);
            }

            @Override
            public Operation<OperationProgress> submitOperation()
                    throws Operation.DoubleStartException, FileNotFoundException
            {
                DpsLog.d(DpsLogCategory.ARTICLE_UPDATE, "Synchronously updating article product ids for %s",
                        _article.getId());
                return _article.refreshProductIds();
            }

            @Override
            public boolean isFailureTerminal()
            {
                // Returning false overrides the inherited behaviour, so a failed product-id
                // refresh is flagged as non-terminal.
                return false;
            }
        };

        OperationListItem refreshArticleEntitlements = new OperationListItem()
        {
            @Override
            public boolean needsToPerformOperation()
            {
                // This is the same condition as the product-id step, so the two steps are either
                // both wanted or both skipped.
                return _articleViewUtils.needsEntitlementRefresh(_collection) &&
                        _articleViewUtils.needsEntitlementRefresh(_article);
            }

            @Override
            public Operation<OperationProgress> submitOperation()
                    throws Operation.DoubleStartException, FileNotFoundException
            {
                DpsLog.d(DpsLogCategory.ARTICLE_UPDATE, "Synchronously updating article entitlements for %s",
                        _article.getId());
                return _article.refreshEntitlements();
            }
        };

        // Product ids are listed before article entitlements, and the collection entitlement step
        // precedes both.
        return new OperationListItem[] {
                articleRefresh,
                refreshCollectionEntitlements,
                refreshArticleProductIds,
                refreshArticleEntitlements
        };
    }

    @Override
    public String getThreadDescription()
    {
        // Uses the article id so the description identifies which article this list is updating.
        return _article.getId();
    }

    //endregion OperationList Overrides
}

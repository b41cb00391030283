/*
 * Carries what one article download task needs: its type, collection element, article, viewable
 * index and the operation to run. ArticleDownloadFutureTask reads these fields, and a
 * state-changed handler can be attached once.
 */
package com.cynovia.sitibv.dpp.russianews.operation.article;

import com.cynovia.sitibv.dpp.russianews.model.Article;
import com.cynovia.sitibv.dpp.russianews.model.joins.CollectionElement;
import com.cynovia.sitibv.dpp.russianews.operation.Operation;
import com.cynovia.sitibv.dpp.russianews.operation.OperationProgress;
import com.cynovia.sitibv.dpp.russianews.signal.Signal;

class ArticleDownloadRequest {
    public final ArticleDownloadFutureTask.DownloadTaskType type;
    public final CollectionElement collectionElement;
    public final Article article;
    /**
     * The one mutable public field; volatile so an index written on one thread is seen by a task
     * reading it on another.
     */
    public volatile int viewableIndex;
    public final Operation<OperationProgress> operation;

    private Signal.Handler<Operation<OperationProgress>> stateChangedHandler;

    public ArticleDownloadRequest(final ArticleDownloadFutureTask.DownloadTaskType type, final CollectionElement collectionElement, final Article article, final int viewableIndex, final Operation<OperationProgress> operation) {
        this.type = type;
        this.collectionElement = collectionElement;
        this.article = article;
        this.viewableIndex = viewableIndex;
        this.operation = operation;
    }

    public void setStateChangedHandler(Signal.Handler<Operation<OperationProgress>> stateChangedHandler) {
        // A second non-null set throws, even with the same handler. Setting null leaves the field
        // unset, so a later call still succeeds.
        if (this.stateChangedHandler != null)
            throw new IllegalStateException("Only set the state changed handler once");
        this.stateChangedHandler = stateChangedHandler;
    }
}

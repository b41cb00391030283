/*
 * Wraps an ArticleDownloadRequest in a FutureTask whose result is the request's own operation.
 * When run, the task resumes the operation, blocks until it completes and returns it. The
 * constructor is private, so create is the way to build one. clone builds a fresh task on the same
 * request, since a FutureTask runs at most once.
 */
package com.cynovia.sitibv.dpp.russianews.operation.article;

import com.cynovia.sitibv.dpp.russianews.operation.Operation;
import com.cynovia.sitibv.dpp.russianews.operation.OperationProgress;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class ArticleDownloadFutureTask extends FutureTask<Operation<OperationProgress>> implements Cloneable{
    public final ArticleDownloadRequest request;

    private ArticleDownloadFutureTask(final ArticleDownloadRequest request, final Callable<Operation<OperationProgress>> callable) {
        super(callable);
        this.request = request;
    }

    @Override
    public String toString() {
        // Example: article A1 in chunk 3 at viewable index 0 gives [article:A1, articleIndex:3.0,
        // type:ARTICLE].
        return "[article:" + request.article.getId() +
                ", articleIndex:" + request.collectionElement.getChunkId() + "." + request.viewableIndex +
                ", type:" + request.type
                + "]";
    }

    public static ArticleDownloadFutureTask create(final ArticleDownloadRequest request) {
        Callable<Operation<OperationProgress>> callable = new Callable<Operation<OperationProgress>>() {
            @Override
            public Operation<OperationProgress> call() throws Exception {
                try{
                    // Resume precedes the wait, so running the task is what lets the operation
                    // proceed. An interrupt ends the wait early and the operation is still
                    // returned, possibly unfinished.
                    request.operation.resume();
                    request.operation.waitForCompletion();
                }catch (InterruptedException e){
                    // on interruption the operation is returned as it stands
                }
                return request.operation;
            }
        };
        return new ArticleDownloadFutureTask(request, callable);
    }

    @Override
    public ArticleDownloadFutureTask clone() {
        // Returns a new, unrun task sharing this request and its operation, instead of a field
        // copy made by Object.clone.
        return ArticleDownloadFutureTask.create(request);
    }

    public static enum DownloadTaskType{
        ARTICLE
    }
}

/*
 * Drives a full article fetch as two bucket items: one downloads and parses the article itself,
 * the other downloads its shared resources. Each item reports whether its work is still needed
 * from the Article's state and, when asked, builds an operation list through the injected factory
 * and starts it before returning it. The factory is injected by the Dagger members adapter after
 * construction, so it is used only inside submitOperation. There is no initial progress, and the
 * success and failure hooks do nothing.
 */
package com.cynovia.sitibv.dpp.russianews.operation.article;

import com.cynovia.sitibv.dpp.russianews.model.Article;
import com.cynovia.sitibv.dpp.russianews.model.joins.CollectionElement;
import com.cynovia.sitibv.dpp.russianews.operation.FileListDownloadOperation;
import com.cynovia.sitibv.dpp.russianews.operation.FileListDownloadProgress;
import com.cynovia.sitibv.dpp.russianews.operation.Operation;
import com.cynovia.sitibv.dpp.russianews.operation.OperationBucket;
import com.cynovia.sitibv.dpp.russianews.operation.OperationFactory;

import javax.inject.Inject;

/**
 * This OperationBucket orchestrates the downloading and parsing
 * of the full Article from the seed assets.
 */
public class ArticleDownloadAndParseOperationBucket
        extends OperationBucket
{
    private final CollectionElement _collectionElement;
    private final Article _article;
    private final boolean _isPrefetch;
    
    @Inject
    OperationFactory _operationFactory;

    public ArticleDownloadAndParseOperationBucket(
            CollectionElement collectionElement, Article article, boolean isPrefetch)
    {
        _collectionElement = collectionElement;
        _article = article;
        _isPrefetch = isPrefetch;
    }
    
    @Override
    protected OperationBucketItem[] getItems()
    {
        OperationBucketItem articleDownloadAndParse = new OperationBucketItem()
        {
            @Override
            public boolean needsToPerformOperation()
            {
                // Work is needed while the Article is either not installed or not yet parsed.
                return !_article.isInstalled(false) || !_article.isParsed();
            }
            
            @Override
            public Operation submitOperation(FileListDownloadOperation.DownloadTaskProgressListener downloadTaskProgressListener)
                    throws Exception
            {
                Operation op = _operationFactory.createArticleDownloadAndParseOperationList(
                        _article, _collectionElement, downloadTaskProgressListener, _isPrefetch);
                // The operation is started before it is returned, so the caller receives work that
                // is already running.
                op.start();
                return op;
            }
        };

        OperationBucketItem sharedResourceDownloadAndParse = new OperationBucketItem()
        {
            @Override
            public boolean needsToPerformOperation()
            {
                // Tracked separately from parsing through the SHARED_RESOURCE_OBJECTS download
                // part.
                return !_article.isDownloaded(Article.DownloadPart.SHARED_RESOURCE_OBJECTS);
            }
            
            @Override
            public Operation submitOperation(FileListDownloadOperation.DownloadTaskProgressListener downloadTaskProgressListener)
                    throws Exception
            {
                Operation op = _operationFactory.createArticleSharedResourcesDownloadOperationList(
                        _article, _collectionElement, downloadTaskProgressListener, _isPrefetch);
                op.start();
                return op;
            }
        };
        
        return new OperationBucketItem[]
                {
                    articleDownloadAndParse,
                    sharedResourceDownloadAndParse
                };
    }

    @Override
    protected FileListDownloadProgress getInitialDownloadProgress()
    {
        // No initial download progress is reported.
        return null;
    }

    @Override
    protected void onOperationSuccess()
    {
    }

    @Override
    protected void onOperationFailure()
    {
    }

    @Override
    public String getThreadDescription()
    {
        return _article.getId();
    }
}

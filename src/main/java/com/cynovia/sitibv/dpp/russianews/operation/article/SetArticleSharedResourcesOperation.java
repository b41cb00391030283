/*
 * Copies the article-shared resources from the article's manifest JSON into the article. It marks
 * the SHARED_RESOURCE_OBJECTS part as downloaded and saves the article. The whole step is skipped
 * once that part is marked, so running it again does nothing.
 */
package com.cynovia.sitibv.dpp.russianews.operation.article;

import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.model.Article;
import com.cynovia.sitibv.dpp.russianews.operation.Operation;
import com.cynovia.sitibv.dpp.russianews.operation.OperationProgress;

import java.util.ArrayList;

public class SetArticleSharedResourcesOperation extends Operation<OperationProgress> {
    private final Article _article;

    public SetArticleSharedResourcesOperation(Article article) {
        super(true);

        _isCancelable = true;
        _article = article;
    }

    @Override
    public void doWork() throws Throwable {
        if (!_article.isDownloaded(Article.DownloadPart.SHARED_RESOURCE_OBJECTS)) {
            DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Beginning set shared resource operation for article %s", _article.getId());

            // Wraps the map's values in a new ArrayList, so the article receives a list rather
            // than the live values view.
            _article.setArticleSharedResources(_key, new ArrayList<>(_article.getManifestJson().articleSharedResources.values()));
            // The flag is set before persist, so the saved record already shows the part as done.
            _article.setDownloaded(_key, this, Article.DownloadPart.SHARED_RESOURCE_OBJECTS);
            _article.persist();

            DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Completed set shared resource operation for article %s", _article.getId());
        }
    }

    @Override
    public String getThreadDescription() {
        return _article.getId();
    }
}

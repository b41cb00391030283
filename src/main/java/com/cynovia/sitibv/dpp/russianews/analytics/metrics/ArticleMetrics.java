/*
 * Keeps the name, title and author of an Article under the "dps.article." prefix, set either
 * through the Article constructor or later through setMetrics. A null element or a non-Article
 * element keeps the previous values and logs a debug line.
 */
package com.cynovia.sitibv.dpp.russianews.analytics.metrics;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.model.Article;
import com.cynovia.sitibv.dpp.russianews.model.ContentElement;

public class ArticleMetrics extends AnalyticsMetrics {
    /**
     * Creates an empty instance to be filled later by setMetrics.
     */
    public ArticleMetrics() {
        super();
    }

    public ArticleMetrics(@NonNull Article article) {
        setMetrics(article);
    }

    public void setMetrics(@Nullable ContentElement contentElement) {
        initializeWithContentElement(contentElement);
    }

    private void initializeWithContentElement(@Nullable ContentElement contentElement) {
        if (contentElement instanceof Article) {
            // Clearing before the lookups removes stale keys when the new article has no author or
            // title.
            clearMetrics();

            Article article = (Article) contentElement;
            setData("name", article.getName());
            setData("title", article.getTitle());
            setData("author", article.getAuthor());


        } else {
            DpsLog.d(DpsLogCategory.ANALYTICS, "Empty Article Metrics created due to missing ContentElement");
        }
    }

    @Override
    public String getPrefix() {
        return "dps.article.";
    }
}

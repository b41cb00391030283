/*
 * Captures article-level content attributes under "dps.cont.": department, access state, hidden
 * flag, short title and importance. It accepts either a CollectionElement, which is unwrapped to
 * its content element, or a ContentElement given directly, and both routes end in the same
 * initializer.
 */
package com.cynovia.sitibv.dpp.russianews.analytics.metrics;

import android.support.annotation.Nullable;

import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.model.Article;
import com.cynovia.sitibv.dpp.russianews.model.ContentElement;
import com.cynovia.sitibv.dpp.russianews.model.joins.CollectionElement;

public class ContentMetrics extends AnalyticsMetrics {
    public void setMetrics(@Nullable CollectionElement collectionElement) {
        ContentElement contentElement = null;
        if (collectionElement != null) {
            contentElement = collectionElement.getContentElement();
        }

        initializeWithContentElement(contentElement);
    }

    public void setMetrics(@Nullable ContentElement contentElement) {
        initializeWithContentElement(contentElement);
    }

    private void initializeWithContentElement(@Nullable ContentElement contentElement) {
        // Only an Article fills the map; for a null element or any other kind, the earlier values
        // remain and only a debug line is logged.
        if (contentElement instanceof Article) {
            Article ca = (Article) contentElement;

            // Clearing after the type check means a failed call never wipes the existing content
            // metrics.
            clearMetrics();
            setData("department", ca.getDepartment());
            setData("access", ca.getAccessState());
            setData("hidden", ca.hideFromBrowsePage());
            setData("shortTitle", ca.getShortTitle());
            setData("importance", ca.getImportance());
            return;
        }

        DpsLog.d(DpsLogCategory.ANALYTICS, "Empty Content Metrics created due to missing ContentElement");
    }

    @Override
    public String getPrefix() {
        return "dps.cont.";
    }
}

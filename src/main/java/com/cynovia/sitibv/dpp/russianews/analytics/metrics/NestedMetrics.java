/*
 * Records the name and title of a collection nested as an element of another collection, under
 * "dps.nest.". The map is cleared on every call, so a null element or one that is not a Collection
 * leaves it empty.
 */
package com.cynovia.sitibv.dpp.russianews.analytics.metrics;

import android.support.annotation.Nullable;

import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.model.Collection;
import com.cynovia.sitibv.dpp.russianews.model.ContentElement;
import com.cynovia.sitibv.dpp.russianews.model.joins.CollectionElement;

public class NestedMetrics extends AnalyticsMetrics {
    public void setMetrics(@Nullable CollectionElement collectionElement) {
        ContentElement contentElement = null;

        // Clearing before the type check differs from ArticleMetrics and ContentMetrics, where a
        // failed call keeps the old values.
        clearMetrics();
        if (collectionElement != null) {
            contentElement = collectionElement.getContentElement();
        }

        if (contentElement instanceof Collection) {
            Collection nestedCollection = (Collection) contentElement;
            setData("name", nestedCollection.getName());
            setData("title", nestedCollection.getTitle());

            return;
        }

        DpsLog.d(DpsLogCategory.ANALYTICS, "Empty Article Metrics created due to missing CollectionElement");
    }

    @Override
    public String getPrefix() {
        return "dps.nest.";
    }
}

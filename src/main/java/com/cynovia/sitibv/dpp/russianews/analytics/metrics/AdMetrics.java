/*
 * Fills a metrics map under the "dps.ad." prefix from an Article given as a ContentElement,
 * storing its name, title, type, advertiser and category. A null element or any other kind of
 * element leaves the earlier values in place and only logs a debug line.
 */
package com.cynovia.sitibv.dpp.russianews.analytics.metrics;

import android.support.annotation.Nullable;

import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.model.Article;
import com.cynovia.sitibv.dpp.russianews.model.ContentElement;

public class AdMetrics extends AnalyticsMetrics {
    public void setMetrics(@Nullable ContentElement contentElement) {
        initializeWithContentElement(contentElement);
    }

    private void initializeWithContentElement(@Nullable ContentElement contentElement) {
        if (contentElement instanceof Article) {
            Article ad = (Article) contentElement;

            // Clearing first drops keys left from a previous ad whose new value is null or blank,
            // since setData removes those keys rather than storing them.
            clearMetrics();
            setData("name", ad.getName());
            setData("title", ad.getTitle());
            setData("type", ad.getType());
            setData("advertiser", ad.getAdvertiser());
            setData("category", ad.getCategory());
        } else {
            DpsLog.d(DpsLogCategory.ANALYTICS, "Empty Article Metrics created due to missing ContentElement");
        }
    }

    @Override
    public String getPrefix() {
        return "dps.ad.";
    }
}

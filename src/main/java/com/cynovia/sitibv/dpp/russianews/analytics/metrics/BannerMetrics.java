/*
 * Records a banner's name, title, tap action and web link under "dps.ban.", plus isVideo and
 * autoplay, which are always the string "false". A CollectionElement is unwrapped to its content
 * element and passed on only when that element is a Banner.
 */
package com.cynovia.sitibv.dpp.russianews.analytics.metrics;

import android.support.annotation.Nullable;

import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.model.Banner;
import com.cynovia.sitibv.dpp.russianews.model.ContentElement;
import com.cynovia.sitibv.dpp.russianews.model.joins.CollectionElement;

public class BannerMetrics extends AnalyticsMetrics {
    public void setMetrics(@Nullable CollectionElement collectionElement) {
        ContentElement<?> contentElement = null;
        if (collectionElement != null) {
            contentElement = collectionElement.getContentElement();
        }

        // A null CollectionElement or a null content element also fails this test, since
        // instanceof is false for null.
        if (contentElement instanceof Banner) {
            setMetrics((Banner) contentElement);
        } else {
            // The map is not cleared on this path, so the values from the last banner remain.
            DpsLog.d(DpsLogCategory.ANALYTICS, "Empty Banner Metrics created due to missing CollectionElement");
        }
    }

    public void setMetrics(@Nullable Banner banner) {
        // The map is cleared before the null check, so a null banner leaves it empty.
        clearMetrics();
        if (banner != null) {
            setData("name", banner.getName());
            setData("title", banner.getTitle());
            setData("tapAction",  banner.getTapAction());
            setData("webLinkUrl", banner.getWebLinkUrl());
            setData("isVideo", "false");
            setData("autoplay", "false");
        } else {
            DpsLog.d(DpsLogCategory.ANALYTICS, "Empty Banner Metrics created due to missing Banner");
        }
    }

    @Override
    public String getPrefix() {
        return "dps.ban.";
    }
}

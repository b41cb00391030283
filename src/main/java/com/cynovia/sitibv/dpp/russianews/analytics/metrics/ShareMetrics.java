/*
 * Holds the share channel under "dps.share."; each call clears the map first, so a null or empty
 * channel leaves it empty.
 */
package com.cynovia.sitibv.dpp.russianews.analytics.metrics;

import android.support.annotation.Nullable;

public class ShareMetrics extends AnalyticsMetrics {
    public void setMetrics(@Nullable String channel) {
        clearMetrics();
        if (channel != null && !channel.isEmpty()) {
            setData("channel", channel);
        }
    }

    @Override
    public String getPrefix() { return "dps.share."; }
}

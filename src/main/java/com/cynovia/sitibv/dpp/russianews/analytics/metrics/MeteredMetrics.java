/*
 * Holds a consumed count and a dwell time under "dps.metered."; the numbers are boxed and are
 * never null, so setData always stores them.
 */
package com.cynovia.sitibv.dpp.russianews.analytics.metrics;

public class MeteredMetrics extends AnalyticsMetrics {
    public void setConsumed(int consumed) {
        setData("consumed", consumed);
    }

    public void setDwellTime(double dwellTime) {
        setData("dwellTime", dwellTime);
    }

    @Override
    public String getPrefix() {
        return "dps.metered.";
    }
}

/*
 * Base for every metrics group: a ConcurrentHashMap of values keyed by the subclass prefix plus a
 * short name, so "dps.ad." and "title" give the key "dps.ad.title".
 */
package com.cynovia.sitibv.dpp.russianews.analytics.metrics;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

abstract class AnalyticsMetrics {
    protected Map<String, Object> _metrics = new ConcurrentHashMap<>();

    public Object getData(String name) {
        return _metrics.get(this.getPrefix() + name);
    }

    public void setData(@NonNull String name, @Nullable Object value) {
        // Null or whitespace-only strings remove the key instead of storing it, so the map never
        // holds empty text; this also keeps null out of the ConcurrentHashMap, which rejects null
        // values.
        if(value == null || (value instanceof String && ((String) value).trim().isEmpty())) {
            _metrics.remove(this.getPrefix() + name);
        }
        else {
            _metrics.put(this.getPrefix() + name, value);
        }
    }

    protected void clearMetrics() {
        _metrics.clear();
    }

    /**
     * Returns the live map itself, so callers see every later change.
     */
    public Map<String, Object> getMapForObject() {
        return _metrics;
    }

    public String getPageName() {
        // Yields null when no name is stored or the stored name is not a String.
        Object pageName = this.getData("name");
        if (pageName instanceof String) {
            pageName = (String)pageName;
        } else {
            pageName = null;
        }
        return (String) pageName;
    }

    public abstract String getPrefix();
}

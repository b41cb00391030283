/*
 * Tracks a search under "dps.search.": the term, the result count and the tapped position. Each
 * value is updated on its own, and the page name is built from the term.
 */
package com.cynovia.sitibv.dpp.russianews.analytics.metrics;

import android.support.annotation.Nullable;

public class SearchMetrics extends AnalyticsMetrics {
    public SearchMetrics() { super(); }

    public void setSearchTerm(@Nullable String searchTerm) {
        setData("term", searchTerm);
    }

    public String getSearchTerm() {
        // The stored value is returned through toString; a blank term is never stored, so it reads
        // back as null.
        Object term = getData("term");
        return (term != null) ? term.toString() : null;
    }

    public void setSearchResultCount(int searchResultCount) {
        // A negative count removes the entry, the same as resetSearchResultCount.
        if(searchResultCount < 0) {
            setData("resultCount", null);
        }
        else {
            setData("resultCount", searchResultCount);
        }
    }

    public void setSearchPosition(int searchPosition) {
        if(searchPosition < 0) {
            setData("position", null);
        }
        else {
            setData("position", searchPosition);
        }
    }

    public void resetSearchPosition() {
        setData("position", null);
    }

    public void resetSearchResultCount() {
        setData("resultCount", null);
    }

    @Override
    public void clearMetrics() {
        super.clearMetrics();
    }

    @Override
    public String getPageName() {
        // With no term stored, getSearchTerm returns null and the result reads "Search Collection
        // for null".
        return "Search Collection for " + getSearchTerm();
    }

    @Override
    public String getPrefix() {
        return "dps.search.";
    }


}

/*
 * Holds the analytics state of one search session for the whole app and reports search executions
 * and result views. Callers set the term with setSearchTerm, then call trackSearchExecution, and
 * result screens later call trackSearchViewResults or trackEmptySearchViewResults.
 * _cachedSearchTerm remembers the last reported term so a new one is sent as a refinement of it,
 * and _cachedContentElement stops one result element from being reported twice. clearSearchMetrics
 * ends the session.
 */
package com.cynovia.sitibv.dpp.russianews.analytics;

import com.google.common.base.Strings;
import com.cynovia.sitibv.dpp.russianews.analytics.metrics.CollectionMetrics;
import com.cynovia.sitibv.dpp.russianews.analytics.metrics.ReferralMetrics;
import com.cynovia.sitibv.dpp.russianews.analytics.metrics.SearchMetrics;
import com.cynovia.sitibv.dpp.russianews.model.joins.CollectionElement;

import java.util.Objects;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class SearchEvents
{
    @Inject
    AnalyticsTracker _tracker;

    @Inject
    ReferralMetrics _referralMetrics;

    /**
     * Null means no search has run in this session; set after each execution and cleared by
     * clearSearchMetrics.
     */
    private String _cachedSearchTerm = null;
    private CollectionElement _cachedContentElement = null;
    private SearchMetrics _searchMetrics = new SearchMetrics();



    @Inject
    public SearchEvents()
    {
    }


    public void trackSearchExecution(CollectionElement contextCollectionElement)
    {
        // A new execution has no results or position yet, so both are reset before reporting.
        _searchMetrics.resetSearchPosition();
        _searchMetrics.resetSearchResultCount();

        CollectionMetrics collectionMetrics = new CollectionMetrics(contextCollectionElement);

        // When an earlier term exists, this execution is recorded as a refinement of that term,
        // unless the term is unchanged.
        if (!Strings.isNullOrEmpty(_cachedSearchTerm))
        {
            collectionMetrics.setSearchCollectionMetrics(_cachedSearchTerm);
            // Example: cached "cats" and current "dogs" sends refining = "cats"; cached and
            // current both "cats" sends null.
            _searchMetrics.setData("refining", Objects.equals(_cachedSearchTerm, _searchMetrics.getSearchTerm()) ? null : _cachedSearchTerm);
        }

        // Cached before reporting, so the next execution or results view compares against this
        // term.
        _cachedSearchTerm = _searchMetrics.getSearchTerm();

        _referralMetrics.setSerchTerm(_searchMetrics.getSearchTerm());

        _tracker.trackAction("SearchExecution", _searchMetrics.getMapForObject(), collectionMetrics.getMapForObject());
    }


    public void trackSearchViewResults(CollectionElement contextCollectionElement, int totalResultCount)
    {
        // Skips non-search collections and a repeat call for the element already reported;
        // resetCachedContentElement allows that element to be reported again.
        if (!contextCollectionElement.getCollection().isSearch() || _cachedContentElement == contextCollectionElement)
            return;

        // Both null counts as equal. Example: cached "cats", current "cat food" records refining =
        // "cats" and moves the cache to "cat food".
        if (!Objects.equals(_cachedSearchTerm, _searchMetrics.getSearchTerm()))
        {
            _searchMetrics.setData("refining", _cachedSearchTerm);
            _cachedSearchTerm = _searchMetrics.getSearchTerm();
        }

        _cachedContentElement = contextCollectionElement;
        _searchMetrics.setSearchResultCount(totalResultCount);
        _searchMetrics.resetSearchPosition();

        _tracker.trackState("SearchResultsView", _searchMetrics.getPageName(), _searchMetrics.getMapForObject());
    }


    /**
     * No cache checks, so every call sends a results view with a count of zero.
     */
    public void trackEmptySearchViewResults()
    {
        _searchMetrics.resetSearchPosition();
        _searchMetrics.setSearchResultCount(0);

        _tracker.trackState("SearchResultsView", _searchMetrics.getPageName(), _searchMetrics.getMapForObject());
    }


    public void setSearchTerm(String searchTerm)
    {
        // Null or empty input keeps the previous term instead of clearing it.
        if (Strings.isNullOrEmpty(searchTerm))
            return;

        _searchMetrics.setSearchTerm(searchTerm);
    }


    public String getSearchTerm()
    {
        return _searchMetrics.getSearchTerm();
    }


    public void resetCachedContentElement()
    {
        _cachedContentElement = null;
    }


    /**
     * The cached result element is left as is; resetCachedContentElement clears it.
     */
    public void clearSearchMetrics()
    {
        _searchMetrics.clearMetrics();
        _cachedSearchTerm = null;
    }
}

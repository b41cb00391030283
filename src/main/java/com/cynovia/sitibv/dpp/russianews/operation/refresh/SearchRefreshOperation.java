/*
 * Refreshes a search-result collection. After the usual collection dependency update, it rejects a
 * result with no items; otherwise it marks the descriptor as a search with the collection's
 * keyword before EntityRefreshOperation applies it.
 */
package com.cynovia.sitibv.dpp.russianews.operation.refresh;

import com.cynovia.sitibv.dpp.russianews.ViewerExceptionCode;
import com.cynovia.sitibv.dpp.russianews.analytics.CollectionEvents;
import com.cynovia.sitibv.dpp.russianews.analytics.SearchEvents;
import com.cynovia.sitibv.dpp.russianews.model.Collection;
import com.cynovia.sitibv.dpp.russianews.model.vo.CollectionDescriptor;
import com.cynovia.sitibv.dpp.russianews.model.vo.EntityDescriptor;
import com.cynovia.sitibv.dpp.russianews.operation.exceptions.ModelObjectException;

public class SearchRefreshOperation extends CollectionRefreshOperation {

	private SearchEvents _searchEvents;
	private CollectionEvents _collectionEvents;
	private final Collection _collection;

	public SearchRefreshOperation(Collection collection, SearchEvents searchEvents,CollectionEvents collectionEvents) {
		super(collection);
		_collection = collection;
		_searchEvents = searchEvents;
		_collectionEvents = collectionEvents;
	}

	@Override
	protected void processDependencies(EntityDescriptor newDesc)
			throws Throwable {
		// The collection step runs first, with its search argument false, before the flags below
		// are set.
		super.processDependencies(newDesc);
		CollectionDescriptor cd = (CollectionDescriptor) newDesc;
		// A count of zero or less records an empty-search event, clears the cached collection
		// metrics and throws, so the descriptor is never applied.
		if (cd.elements.totalNumberOfItems.intValue() <= 0) {
			_searchEvents.trackEmptySearchViewResults();
			_collectionEvents.clearCachedCollectionMetrics();
			throw new ModelObjectException(ViewerExceptionCode.SEARCH_COLLECTION_NO_RESULTS, "Elements list contain zero results", null);
		} else {
			// force the collection to show up in the search category
			((CollectionDescriptor) newDesc).isSearch = true;
			((CollectionDescriptor) newDesc).searchKeyword = _collection.getSearchKeyword();
		}
	}

}

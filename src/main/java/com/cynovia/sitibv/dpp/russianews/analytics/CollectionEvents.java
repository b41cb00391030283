/*
 * Tracks collection-level analytics and keeps the current collection's metrics in one shared
 * CollectionMetrics that other event classes read through getStateData. Scroll, view and open
 * overwrite that shared state before sending. Click reads the state without changing it, while
 * impression and download events build their maps from fresh metrics objects. trackOpen sends an
 * event only when the opened collection's name differs from the cached one. Search collections are
 * skipped by trackView and only recorded as search state by trackOpen.
 */
package com.cynovia.sitibv.dpp.russianews.analytics;

import com.cynovia.sitibv.dpp.russianews.analytics.metrics.CollectionMetrics;
import com.cynovia.sitibv.dpp.russianews.analytics.metrics.NestedMetrics;
import com.cynovia.sitibv.dpp.russianews.analytics.metrics.ReferralMetrics;
import com.cynovia.sitibv.dpp.russianews.collectionview.CollectionContext;
import com.cynovia.sitibv.dpp.russianews.model.Collection;
import com.cynovia.sitibv.dpp.russianews.model.ContentElement;
import com.cynovia.sitibv.dpp.russianews.model.joins.CollectionElement;
import com.cynovia.sitibv.dpp.russianews.signal.collection.ISignalingPagedChunk;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class CollectionEvents {
	@Inject AnalyticsTracker _tracker;
	@Inject ReferralMetrics _referralMetrics;
	@Inject SearchEvents _searchEvents;
	
	/**
	 * Current collection state; also the object that updateMetrics, updateSearchMetrics and
	 * clearCachedCollectionMetrics change.
	 */
	private CollectionMetrics _collectionMetrics = new CollectionMetrics();
	
	@Inject
	public CollectionEvents() {}
	
	public void trackScroll(CollectionElement element) {
		_collectionMetrics.setMetrics(element);
		_referralMetrics.setMetrics(element, ReferralMetrics.GestureType.SCROLL);
		
		_tracker.trackAction(
				"CollectionScroll", 
				_collectionMetrics.getMapForObject()
		);
	}
	
	/**
	 * The shared collection map is read but not updated, so it describes the collection last
	 * scrolled, viewed or opened.
	 */
	public void trackClick(CollectionElement element, CollectionElement parentElement) {
		NestedMetrics nm = new NestedMetrics();
		nm.setMetrics(element);
		_referralMetrics.setMetrics(parentElement, ReferralMetrics.GestureType.CLICK);
		
		_tracker.trackAction(
				"CollectionClick", 
				nm.getMapForObject(), 
				_collectionMetrics.getMapForObject(), 
				_referralMetrics.getMapForObject()
		);
	}
	
	public void trackView(CollectionElement element, CollectionContext context) {
		// Views of search collections are skipped; null elements and elements without a collection
		// still reach setMetrics and isCollectionHome, so context must not be null.
		if (element == null || element.getCollection() == null || !element.getCollection().isSearch()) {
			_collectionMetrics.setMetrics(element);
			if(isCollectionHome(element, context)) {
				_collectionMetrics.setData("type", CollectionMetrics.CollectionType.HOME);
			}
	
			_tracker.trackState(
					"CollectionView", 
					_collectionMetrics.getPageName(), 
					_collectionMetrics.getMapForObject(),
					_referralMetrics.getMapForObject()
			);
		}
	}
	
	public void trackOpen(CollectionElement element, CollectionContext context) {
		if (element != null && element.getCollection() != null && element.getCollection().isSearch()) { 
			// A search open only records the search term in the shared state and sends no event.
			_collectionMetrics.setSearchCollectionMetrics(_searchEvents.getSearchTerm());
			
		} else if (element != null) {
			// A non-search open expects the element's content to be a Collection, which the cast
			// below relies on. A null element opens nothing, so it is not tracked.
			ContentElement<?> contentElement = element.getContentElement();
			
			// Reopening the collection already cached sends nothing, so a repeated open of the
			// same collection is counted once until the cached name changes.
			if (!contentElement.getName().equals(_collectionMetrics.getCollectionName())) {
				_searchEvents.clearSearchMetrics();
				_collectionMetrics.setMetrics(element);
				Collection c = (Collection)contentElement;
				// The value returned by incrementViewCount is reported as the open count.
				_collectionMetrics.setCollectionOpenCount(c.incrementViewCount());
				
				if(isCollectionHome(element, context)) {
					_collectionMetrics.setData("type", CollectionMetrics.CollectionType.HOME);
				}
	
				_tracker.trackState(
						"CollectionOpen", 
						_collectionMetrics.getPageName(), 
						_collectionMetrics.getMapForObject(),
						_referralMetrics.getMapForObject()
						);
			} 
		}
	}
	
	/**
	 * Returns true when the drawer collection has no leading chunk yet, or when element equals the
	 * first viewable element of that chunk; an empty chunk or a null first element gives false.
	 */
	private boolean isCollectionHome(CollectionElement element, CollectionContext context) {
		boolean result = false;
		
		Collection topLevelCollection = context.getDrawerCollection();
		
		if (topLevelCollection.getLeadingChunk() == null) {
			// without a leading chunk yet, assume we are on the home collection
			result = true;
		} else {
			ISignalingPagedChunk topLevelCollectionChunk = topLevelCollection.getLeadingChunk();
			
			if (topLevelCollectionChunk.currentViewableSize() > 0) {
				CollectionElement firstTopElement = topLevelCollectionChunk.getViewableElement(0);
				
				if (firstTopElement != null)
					result = firstTopElement.equals(element);
			}
		}
		
		return result;
	}
	

	
	/**
	 * Uses a local CollectionMetrics, so an impression never alters the shared state.
	 */
	public void trackImpression(CollectionElement element) {
		NestedMetrics nm = new NestedMetrics();
		nm.setMetrics(element);
		
		CollectionMetrics cm = new CollectionMetrics();
		cm.setMetrics(element);
		
		_tracker.trackAction("CollectionImpression", 
				nm.getMapForObject(),
				cm.getMapForObject(),
				_referralMetrics.getMapForObject() 
				);
	}
	
	/**
	 * Download events use fresh metrics typed STATIC with the gesture "Save Collection" and leave
	 * the shared state alone.
	 */
	public void trackDownloadStart(Collection collection) {
		CollectionMetrics cMetrics = new CollectionMetrics();
		cMetrics.setMetrics(collection, CollectionMetrics.CollectionType.STATIC);
		cMetrics.setData("gesture", "Save Collection");
		
		_tracker.trackAction("CollectionDownloadStart", cMetrics.getMapForObject());
	}
	
	public void trackDownloadCompleteByPinning(Collection collection) {
		CollectionMetrics cMetrics = new CollectionMetrics();
		cMetrics.setMetrics(collection, CollectionMetrics.CollectionType.STATIC);
		cMetrics.setData("gesture", "Save Collection");

		_tracker.trackAction("CollectionDownloadComplete", cMetrics.getMapForObject());
	}
	
	public void trackDownloadTerminatedByUserCancellation(Collection collection) {
		trackDownloadTerminated(collection, "User Canceled");
	}
	
	public void trackDownloadTerminatedByError(Collection collection) {
		trackDownloadTerminated(collection, "Download Error");
	}
	
	public void trackDownloadTerminatedByNoStorage(Collection collection) {
		trackDownloadTerminated(collection, "No Storage Available");
	}
	
	/**
	 * The three termination methods differ only in the error label passed here.
	 */
	private void trackDownloadTerminated(Collection collection, String error) {
		CollectionMetrics cMetrics = new CollectionMetrics();
		cMetrics.setMetrics(collection, CollectionMetrics.CollectionType.STATIC);
		cMetrics.setData("error", error);
		cMetrics.setData("gesture", "Save Collection");
		
		_tracker.trackAction("CollectionDownloadTerminated", cMetrics.getMapForObject());
	}
	
	public Map<String, Object> getStateData() {
		return _collectionMetrics.getMapForObject();
	}
	
	public void updateMetrics(Collection c) {
		_collectionMetrics.setMetrics(c, CollectionMetrics.CollectionType.STATIC);
	}
	
	public void updateSearchMetrics(String searchTerm) {
		_collectionMetrics.setSearchCollectionMetrics(searchTerm);
	}

	/**
	 * Resets the shared state that getStateData returns and that trackOpen compares names against.
	 */
	public void clearCachedCollectionMetrics() {
		_collectionMetrics.clearMetrics();
	}
	
}

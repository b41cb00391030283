/*
 * Builds and sends analytics events for articles and ads shown in collections: scroll, click,
 * view, impression, preview and social share. Each method assembles per-event metric maps and
 * hands them to AnalyticsTracker, most of them with the shared collection state from
 * CollectionEvents and the referral map from ReferralMetrics. Scroll and click first record a
 * gesture in the shared ReferralMetrics so the event carries it. Only content that is an Article
 * is tracked; anything else, including null, is logged or dropped.
 */
package com.cynovia.sitibv.dpp.russianews.analytics;

import com.cynovia.sitibv.dpp.russianews.analytics.metrics.AdMetrics;
import com.cynovia.sitibv.dpp.russianews.analytics.metrics.AppMetrics;
import com.cynovia.sitibv.dpp.russianews.analytics.metrics.ArticleMetrics;
import com.cynovia.sitibv.dpp.russianews.analytics.metrics.ContentMetrics;
import com.cynovia.sitibv.dpp.russianews.analytics.metrics.MeteredMetrics;
import com.cynovia.sitibv.dpp.russianews.analytics.metrics.ReferralMetrics;
import com.cynovia.sitibv.dpp.russianews.analytics.metrics.SearchMetrics;
import com.cynovia.sitibv.dpp.russianews.analytics.metrics.ShareMetrics;
import com.cynovia.sitibv.dpp.russianews.configuration.SettingsService;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.model.Article;
import com.cynovia.sitibv.dpp.russianews.model.ContentElement;
import com.cynovia.sitibv.dpp.russianews.model.joins.CollectionElement;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ArticleEvents {
	@Inject AnalyticsTracker _tracker;
	@Inject CollectionEvents _collectionEvents;
	@Inject ReferralMetrics _referralMetrics;
	@Inject SearchEvents _searchEvents;
	@Inject SettingsService _settingsService;
	
	@Inject
	public ArticleEvents() {}
	
	/**
	 * The referral source is the scrolled element itself; it is set before tracking so the
	 * referral map read in trackArticleEvent already contains this scroll.
	 */
	public void trackScroll(CollectionElement element) {
		_referralMetrics.setMetrics(element, ReferralMetrics.GestureType.SCROLL);
		trackArticleEvent("ArticleScroll", element, false);
	}
	
	/**
	 * Unlike trackScroll, the referral comes from parentElement, while the event describes the
	 * clicked element.
	 */
	public void trackClick(CollectionElement element, CollectionElement parentElement) {
		_referralMetrics.setMetrics(parentElement, ReferralMetrics.GestureType.CLICK);
		trackArticleEvent("ArticleClick", element, false);
	}
	
	/**
	 * The only caller passing true, so a view is sent as a state with the page name rather than as
	 * an action.
	 */
	public void trackView(CollectionElement element) {
		trackArticleEvent("ArticleView", element, true);
	}
	
	/**
	 * A null contentElement fails the instanceof test and falls to the log line. Ads use AdMetrics
	 * and other articles use ArticleMetrics; both send the same six maps, with dwell time and
	 * preview count in the metered map.
	 */
	public void trackPreview(ContentElement<?> contentElement, double dwellTime, int consumedPreviews) {
		if (contentElement instanceof Article) {
			ContentMetrics cm = new ContentMetrics();
			cm.setMetrics(contentElement);
			MeteredMetrics mm = new MeteredMetrics();
			mm.setConsumed(consumedPreviews);
			mm.setDwellTime(dwellTime);
			
			if (contentElement.isAd()) {
				AdMetrics am = new AdMetrics();
				am.setMetrics(contentElement);
				_tracker.trackAction(
						"ArticlePreview", 
						am.getMapForObject(), 
						cm.getMapForObject(),
						_collectionEvents.getStateData(), 
						_referralMetrics.getMapForObject(), 
						mm.getMapForObject());
			} else {
				ArticleMetrics am = new ArticleMetrics();
				am.setMetrics(contentElement);
				_tracker.trackAction(
						"ArticlePreview", 
						am.getMapForObject(), 
						cm.getMapForObject(),
						_collectionEvents.getStateData(), 
						_referralMetrics.getMapForObject(), 
						mm.getMapForObject());
				}
		} else
			DpsLog.d(DpsLogCategory.ANALYTICS, "Null or wrong content element for tracking article events");

	}
	
	/**
	 * Unlike the other methods, a null element or non-article content sends nothing and logs
	 * nothing.
	 */
	public void trackSocialShare(CollectionElement collectionElement, String shareType) {
		ContentElement<?> contentElement=null; 
		
		if (collectionElement != null) {
			contentElement = collectionElement.getContentElement();
		}
			
		if (contentElement instanceof Article) {
			ShareMetrics sharem = new ShareMetrics();
			sharem.setMetrics(shareType);
			
			ArticleMetrics am = new ArticleMetrics();
			am.setMetrics(contentElement);
			
			// Only this event adds app metrics built from the configured project id, and it omits
			// the collection state map.
			AppMetrics appMetrics = new AppMetrics(_settingsService.getProjectId());
	
			_tracker.trackAction(
					"SocialShare",
					sharem.getMapForObject(), 
					am.getMapForObject(), 
					_referralMetrics.getMapForObject(), 
					appMetrics.getMapForObject());
		}
	}
	
	public void trackImpression(CollectionElement element) {
		trackArticleEvent("ArticleImpression", element, false);
	}

	/**
	 * Shared by scroll, click, view and impression. Search metrics are built before the content
	 * check, so the term is set even when nothing is sent.
	 */
	private void trackArticleEvent(String eventName, CollectionElement element, boolean state) {
		ContentMetrics cm = new ContentMetrics();
		cm.setMetrics(element);
		
		SearchMetrics searchMetrics = new SearchMetrics();
		searchMetrics.setData("term", _searchEvents.getSearchTerm());
		if (element != null) {
			// Position is one-based: an element at index 0 is reported as position 1.
			searchMetrics.setSearchPosition(element.getIndex()+1);
		}
			
		ContentElement<?> contentElement = null; 
		
		if (element != null) {
			contentElement = element.getContentElement();
		}
			
		if (contentElement instanceof Article) {
			String action;
            Map<String, Object> map;
			if (contentElement.isAd()) {
				AdMetrics adm = new AdMetrics();
				adm.setMetrics(contentElement);
				action = adm.getPageName();

                // element is non-null here, since contentElement can only be an Article if element
                // was. For search collections the collection state is switched to the search term
                // before getStateData is read, so the event's state map reflects the search; the
                // search term map is added only in this case.
                if (element.getCollection().isSearch()) { 
    				_searchEvents.resetCachedContentElement();
    				_collectionEvents.updateSearchMetrics(searchMetrics.getSearchTerm());
                    
                	map = AnalyticsTracker.combineMetrics(adm.getMapForObject(), 
    		                cm.getMapForObject(), 
    		                _collectionEvents.getStateData(), 
    		                _referralMetrics.getMapForObject(), 
    		                searchMetrics.getMapForObject());
                } else {
                	map = AnalyticsTracker.combineMetrics(adm.getMapForObject(), 
    		                cm.getMapForObject(), 
    		                _collectionEvents.getStateData(), 
    		                _referralMetrics.getMapForObject());
                }
	            
			} else {
				ArticleMetrics am = new ArticleMetrics();
				am.setMetrics(contentElement);
				action = am.getPageName();
				
                if (element.getCollection().isSearch()) { 
    				_searchEvents.resetCachedContentElement();
    				_collectionEvents.updateSearchMetrics(searchMetrics.getSearchTerm());
                    
                	map = AnalyticsTracker.combineMetrics(am.getMapForObject(), 
    		                cm.getMapForObject(), 
    		                _collectionEvents.getStateData(), 
    		                _referralMetrics.getMapForObject(), 
    		                searchMetrics.getMapForObject());
                } else {
                	map = AnalyticsTracker.combineMetrics(am.getMapForObject(), 
    		                cm.getMapForObject(), 
    		                _collectionEvents.getStateData(), 
    		                _referralMetrics.getMapForObject());
                }
            
			}

            // In the state case the page name from the ad or article metrics becomes the tracked
            // action name.
            if (state)
                _tracker.trackState(eventName, action, map);
            else
                _tracker.trackAction(eventName, map);
            
		} else
			DpsLog.d(DpsLogCategory.ANALYTICS, "Null or wrong content element for tracking article events");

	}


}

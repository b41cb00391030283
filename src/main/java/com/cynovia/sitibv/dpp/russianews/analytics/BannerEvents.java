/*
 * Sends banner click and impression events, each combining a fresh BannerMetrics map for the
 * banner with the shared collection state from CollectionEvents and the referral map.
 */
package com.cynovia.sitibv.dpp.russianews.analytics;

import com.cynovia.sitibv.dpp.russianews.analytics.metrics.BannerMetrics;
import com.cynovia.sitibv.dpp.russianews.analytics.metrics.ReferralMetrics;
import com.cynovia.sitibv.dpp.russianews.model.joins.CollectionElement;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class BannerEvents {
	@Inject AnalyticsTracker _tracker;
	@Inject CollectionEvents _collectionEvents;
	@Inject ReferralMetrics _referralMetrics;
	
	private BannerMetrics _bannerMetrics = new BannerMetrics();
	
	@Inject
	public BannerEvents() {}
	
	/**
	 * The referral is set from parentElement before the referral map is read, so the click event
	 * carries it; impressions leave the referral unchanged.
	 */
	public void trackClick(CollectionElement element, CollectionElement parentElement) {
		BannerMetrics bm = new BannerMetrics();
		bm.setMetrics(element);
		_referralMetrics.setMetrics(parentElement, ReferralMetrics.GestureType.CLICK);
		
		_tracker.trackAction(
				"BannerClick", bm.getMapForObject(),
				_collectionEvents.getStateData(), 
				_referralMetrics.getMapForObject() 
		);
		
	}
	
	public void trackImpression(CollectionElement element) {
		BannerMetrics bm = new BannerMetrics();
		bm.setMetrics(element);
		
		_tracker.trackAction("BannerImpression", 
				bm.getMapForObject(),
				_collectionEvents.getStateData(), 
				_referralMetrics.getMapForObject() 
				);
	}
	
}

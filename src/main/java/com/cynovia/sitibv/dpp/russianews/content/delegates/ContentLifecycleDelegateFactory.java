/*
 * Builds the HTML-asset and web-overlay lifecycle delegates on request, passing every argument
 * unchanged to the matching constructor. Dagger creates one shared instance through the @Inject
 * constructor.
 */
package com.cynovia.sitibv.dpp.russianews.content.delegates;

import com.cynovia.sitibv.dpp.russianews.collectionview.CollectionContext;
import com.cynovia.sitibv.dpp.russianews.content.HtmlAssetView;
import com.cynovia.sitibv.dpp.russianews.content.LoadPriority;
import com.cynovia.sitibv.dpp.russianews.content.overlays.web.WebOverlayView;
import com.cynovia.sitibv.dpp.russianews.signal.SignalFactory;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils;

import java.util.concurrent.Executor;

import javax.inject.Inject;
import javax.inject.Singleton;

/*
The constructors of the lifecycle delegate classes are package-private, so this injectable
factory creates them.
 */

@Singleton
public class ContentLifecycleDelegateFactory {

	@Inject
	public ContentLifecycleDelegateFactory() {}

	/**
	 * Each call returns a new delegate bound to the given view. The thread utilities are what it
	 * uses to post web view work to the UI thread.
	 */
	public HtmlAssetLifecycleDelegate createHtmlAssetLifecycleDelegate(HtmlAssetView htmlAssetView,
																	   LoadPriority.ContentType contentType,
																	   SignalFactory signalFactory,
																	   ThreadUtils threadUtils) {
		return new HtmlAssetLifecycleDelegate(htmlAssetView, contentType, signalFactory, threadUtils);
	}

	/**
	 * With shouldAutoStart set and autoStartDelay of 0, the overlay loads as soon as it is near or
	 * in view; otherwise loading waits for the auto-start callback. The collection context
	 * supplies the fragment.
	 */
	public WebOverlayLifecycleDelegate createWebOverlayLifecycleDelegate(WebOverlayView webOverlayView,
																		 boolean shouldAutoStart,
																		 int autoStartDelay,
																		 CollectionContext collectionContext,
																		 Executor executor,
																		 SignalFactory signalFactory,
																		 ThreadUtils threadUtils) {
		return new WebOverlayLifecycleDelegate(webOverlayView,
											   shouldAutoStart,
											   autoStartDelay,
											   collectionContext,
											   executor,
											   signalFactory,
											   threadUtils);
	}
}

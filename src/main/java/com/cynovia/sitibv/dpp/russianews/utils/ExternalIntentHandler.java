/*
 * Opens URIs in external activities. HTTP URIs first record an analytics click, local HTML files
 * try Chrome and then the stock browser by explicit class name, and everything else uses a plain
 * ACTION_VIEW intent. Launching needs an activity registered through
 * MainApplication.setCurrentActivity, as DpsActivity does on resume; with none registered, nothing
 * starts and false is returned.
 */
package com.cynovia.sitibv.dpp.russianews.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.analytics.AnalyticsTracker;
import com.cynovia.sitibv.dpp.russianews.articlemodel.parser.OverlayType;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;

import java.util.List;
import java.util.Locale;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ExternalIntentHandler {

	@Inject AnalyticsTracker _tracker;

	@Inject
	public ExternalIntentHandler() {
		// Self-injection fills _tracker even when the instance is built with new; when built by
		// the adapter, injectMembers assigns it again.
		MainApplication.getApplication().getApplicationGraph().inject(this);
	}

	/**
	 * Only HTTP URIs are tracked, always as an in-device browser destination; both branches then
	 * open the URI the same way.
	 */
	public boolean handleUriWithAnalytics(Uri uri, String widgetName, OverlayType widgetType) {
		boolean handled = false;

		if (UriUtils.isHttpUri(uri)) {
			_tracker.trackURLClick(uri.toString(), AnalyticsTracker.UrlDestination.IN_DEVICE_BROWSER, null);
			handled = handleUri(uri);
		} else {
			handled = handleUri(uri);
		}

		return handled;
	}

	public boolean handleUri(Uri uri) {
		boolean handled = false;

		String mimeType = UriUtils.getMimeType(uri);
		// A null MIME type skips this branch; ENGLISH locale keeps lowercasing stable on devices
		// whose default locale has special case rules. contains("html") also matches types such as
		// application/xhtml+xml.
		if (UriUtils.isFileUri(uri) && mimeType != null && mimeType.toLowerCase(Locale.ENGLISH).contains("html")) {
			// File based html link
			Intent chromeIntent = new Intent(android.content.Intent.ACTION_VIEW);
			chromeIntent.setDataAndType(uri, mimeType);
			chromeIntent.setClassName("com.android.chrome", "com.android.chrome.Main");

			Intent builtinIntent = new Intent(android.content.Intent.ACTION_VIEW);
			builtinIntent.setDataAndType(uri, mimeType);
			builtinIntent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");

			// Short-circuit: the stock browser intent is tried only if no activity resolves for
			// the Chrome intent.
			handled = handleIntent(chromeIntent) || handleIntent(builtinIntent);
		} else {
			// Any other type of uri
			Intent defaultIntent = new Intent();
			defaultIntent.setAction(Intent.ACTION_VIEW);
			// File URIs carry an explicit type so a viewer can be matched by MIME type; setData
			// alone clears any type.
			if (UriUtils.isFileUri(uri)) {
				defaultIntent.setDataAndType(uri, mimeType);
			} else {
				defaultIntent.setData(uri);
			}

			handled = handleIntent(defaultIntent);
		}

		if (!handled) {

			DpsLog.e(DpsLogCategory.WEBVIEW, "No available activity for %s", uri);
		}

		return handled;
	}

	public boolean handleIntent(Intent intent) {
		boolean handled = false;

		Context context = MainApplication.getCurrentActivity();
		if (context == null) {

			DpsLog.e(DpsLogCategory.EXTERNAL_INTENT_HANDLER, "No context available for the external intent: " + intent.getDataString());
		} else {
			handled = handleIntent(intent, context);
		}

		return handled;
	}

	private boolean handleIntent(Intent intent, Context context) {
		boolean handled = false;

		// An empty or null result means no installed activity can take the intent, so
		// startActivity is not attempted.
		List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(intent, 0);
		if (activities != null && !activities.isEmpty()) {
			try {
				context.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				DpsLog.e(DpsLogCategory.EXTERNAL_INTENT_HANDLER, e);
			}
			// Reports true once an activity resolved, even if startActivity then threw
			// ActivityNotFoundException and only logged it.
			handled = true;
		} else {

			DpsLog.e(DpsLogCategory.EXTERNAL_INTENT_HANDLER, "No activities available that can perform intent: " + intent.getDataString());
		}
		return handled;
	}
}

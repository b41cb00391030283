/*
 * Receives calls from page JavaScript through @JavascriptInterface methods. It stores the
 * viewer-navigation flag and the API version strings, and forwards each request to one optional
 * listener. Every bridge method that performs an action returns true; with no listener set, these
 * methods only log or store state. The static helper builds the script that tells the page about a
 * navigation change.
 */
package com.cynovia.sitibv.dpp.russianews.webview;

import android.webkit.JavascriptInterface;

import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;

/**
 * Accepts navigation requests from JavaScript.
 * UI actions are not implemented here - they are deferred to the registered listener.
 */

public class NavigationHandler {

    public static String createNavigationChangedJavaScript(boolean enabled) {
        // The boolean concatenates as true or false, so enabled=true yields
        // adobeDPS.Gesture.navigationChangedSignal.dispatch(true);.
        return "adobeDPS.Gesture.navigationChangedSignal.dispatch(" + enabled + ");";
    }

    public interface OnNavigationListener {
        void onViewerNavigationChange(boolean enabled);
        void onToggleNavigationUI();
        void onRelinquishCurrentGesture();
    }

    private OnNavigationListener _listener;
    private String _apiVersion;
    private String _apiRevision;
    /**
     * Starts as true, so navigation counts as enabled until JavaScript turns it off.
     */
    private boolean _isViewerNavigationEnabled = true;

    @JavascriptInterface
    public boolean toggleNavigationUI() {
        DpsLog.i(DpsLogCategory.WEBVIEW, "Received toggleNavigationUI()");

        if (null != _listener) _listener.onToggleNavigationUI();
        return true;
    }

    @JavascriptInterface
    public boolean setViewerNavigationEnabled(boolean enabled) {
        DpsLog.i(DpsLogCategory.WEBVIEW, "Received setViewerNavigationEnabled(" + enabled + ") from JavaScript.");

        // The flag is stored before the listener is notified, so a listener that reads
        // isViewerNavigationEnabled sees the new value.
        _isViewerNavigationEnabled = enabled;

        if (null != _listener) _listener.onViewerNavigationChange(enabled);
        return true;
    }

    @JavascriptInterface
    public boolean relinquishCurrentGesture() {
        DpsLog.i(DpsLogCategory.WEBVIEW, "Received relinquishCurrentGesture() from JavaScript.");

        if (null != _listener) _listener.onRelinquishCurrentGesture();
        return true;
    }

    @JavascriptInterface
    public boolean isViewerNavigationEnabled() {
        return _isViewerNavigationEnabled;
    }

    @JavascriptInterface
    public boolean onSetApiVersion(String apiVersion, String apiRevision) {
        _apiVersion = apiVersion;
        _apiRevision = apiRevision;

        return true;
    }

    public void setOnNavigationListener(OnNavigationListener listener) {
        // Holds a single listener: a later call replaces the earlier one, and passing null
        // detaches it.
        _listener = listener;
    }
}

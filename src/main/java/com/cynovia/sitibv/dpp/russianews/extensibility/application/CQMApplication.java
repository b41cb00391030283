/*
 * Answers the JavaScript application-info requests for a web view plugin. initialize finds the
 * host activity through the base class's web view context and caches its PackageInfo once. execute
 * then reads that cache for getApplicationInfo, and for watchApplicationInfo it only acknowledges
 * the call with a kept callback.
 */
package com.cynovia.sitibv.dpp.russianews.extensibility.application;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.cynovia.sitibv.dpp.russianews.collectionview.CollectionContext;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.extensibility.CQMCordovaPlugin;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Application JSBridge API: reports the package id, the package version and the runtime version.
 */
public class CQMApplication extends CQMCordovaPlugin
{
    /**
     * Stays null when the web view context is missing or the package lookup fails, which turns
     * getApplicationInfo into an unsupported call.
     */
    private PackageInfo _packageInfo = null;

    @Override
    public void initialize(final CordovaInterface cordova, final CordovaWebView webView)
    {
        // Must run first, because it sets _dpsWebViewContext, which is checked next.
        super.initialize(cordova, webView);

        if (_dpsWebViewContext != null) {
            final CollectionContext collectionContext = _dpsWebViewContext.getCollectionContext();
            final Activity activity = collectionContext.getActivity();

            try {
                // Flags of 0 request no optional sections; only the package name and version name
                // are read later.
                _packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(),0);
            } catch (PackageManager.NameNotFoundException e) {
                DpsLog.e(DpsLogCategory.PLUGIN_APPLICATION, "Failed to get package info.");
            }
        } else {
            DpsLog.e(DpsLogCategory.PLUGIN_APPLICATION, "_dpsWebViewContext is NULL.");
        }
    }

    @Override
    public boolean execute(final String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException
    {
        boolean executed = true;

        // When _packageInfo is null this branch is skipped and the request falls through to the
        // error branch, so execute returns false.
        if ("getApplicationInfo".equals(action) && _packageInfo != null) {
            DpsLog.v(DpsLogCategory.PLUGIN_APPLICATION, "getApplicationInfo is called");

            final JSONObject data = new JSONObject();
            data.put("id", _packageInfo.applicationInfo.packageName);
            data.put("version", _packageInfo.versionName);
            data.put("runtimeVersion", "2016.8.0");

            callbackContext.success(data);
        } else if ("watchApplicationInfo".equals(action)) {
            DpsLog.v(DpsLogCategory.PLUGIN_APPLICATION, "watchApplicationInfo is called");

            // NO_RESULT with keepCallback leaves the JavaScript callback registered without
            // delivering a value now.
            final PluginResult result = new PluginResult(PluginResult.Status.NO_RESULT);
            result.setKeepCallback(true);
            callbackContext.sendPluginResult(result);
        } else {
            DpsLog.e(DpsLogCategory.PLUGIN_APPLICATION, "Unsupported method: %s", action);
            executed = false;
        }

        return executed;
    }
}

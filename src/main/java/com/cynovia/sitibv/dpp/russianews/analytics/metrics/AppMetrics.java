/*
 * Builds the fixed application-level metrics under "dps.app." once, in the constructor: build
 * kind, viewer version, package name, publication id and the app label. It depends on
 * MainApplication already holding an application context.
 */
package com.cynovia.sitibv.dpp.russianews.analytics.metrics;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;

import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.utils.ConfigurationUtils;

public class AppMetrics extends AnalyticsMetrics {
    public static String APP_PREFIX = "dps.app.";

    public AppMetrics(@NonNull String publicationId) {

        Context appContext = MainApplication.getAppContext();
        // Development or Distribution, as ConfigurationUtils decides for the current context.
        setData("viewerType", ConfigurationUtils.isDevelopmentBuild(appContext) ? "Development" : "Distribution");
        setData("viewerVer", "2016.8.0".toString());

        String packageName = appContext.getPackageName();
        PackageManager pm = appContext.getPackageManager();
        setData("pubName", packageName);
        setData("pubId", publicationId);

        try {
            // If the package lookup fails, pubTitle is simply absent from the map and the other
            // values stay set.
            ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            setData("pubTitle", String.valueOf(pm.getApplicationLabel(applicationInfo)));
        } catch (PackageManager.NameNotFoundException ex) {
            DpsLog.d(DpsLogCategory.ANALYTICS,"Could not get the application name, because the package name is invalid.");
        }
    }

    @Override
    public String getPrefix() {
        return APP_PREFIX;
    }
}

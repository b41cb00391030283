package com.cynovia.sitibv.dpp.russianews.webview;

/**
 * Contract exposing a single query about viewer navigation.
 */
public interface IHtmlContract {

    /** Indicates whether viewer navigation should be enabled; true if enabled, false if disabled */
    boolean isViewerNavigationEnabled();
}

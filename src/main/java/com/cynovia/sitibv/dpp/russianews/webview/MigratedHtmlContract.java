/*
 * Contract with no JavaScript bridge: viewer navigation is always reported as enabled, and the
 * stored web view goes unused.
 */
package com.cynovia.sitibv.dpp.russianews.webview;

public class MigratedHtmlContract implements IHtmlContract {
   
    @SuppressWarnings("unused")
    private final DpsSystemWebView _webView;

    public MigratedHtmlContract(DpsSystemWebView dpsAbstractWebView) {
        _webView = dpsAbstractWebView;
    }

    @Override
    public boolean isViewerNavigationEnabled() {
        return true;
    }

}

package com.cynovia.sitibv.dpp.russianews.web;

import android.webkit.WebSettings;
import android.webkit.WebView;

import com.cynovia.sitibv.dpp.russianews.webview.DpsSystemWebView;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The web view settings the viewer uses for every web view it shows: pages run their JavaScript
 * and keep DOM storage. Callers set anything specific to their view after this.
 */
@Singleton
public class WebViewUtils {

    @Inject
    public WebViewUtils() {
    }

    public void applyViewerConfig(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
    }

    /**
     * Content web views also load the article's local files, which may read each other and play
     * their media without a tap.
     */
    public void applyViewerConfig(DpsSystemWebView webView) {
        applyViewerConfig((WebView) webView);
        WebSettings settings = webView.getSettings();
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
    }
}

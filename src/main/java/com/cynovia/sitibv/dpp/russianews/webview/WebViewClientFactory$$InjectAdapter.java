/*
 * Dagger provider binding that builds WebViewClientFactory through its no-argument constructor;
 * the true flag marks it as a singleton binding, matching the class annotation.
 */
package com.cynovia.sitibv.dpp.russianews.webview;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class WebViewClientFactory$$InjectAdapter extends Binding<WebViewClientFactory> implements Provider<WebViewClientFactory> {

    public WebViewClientFactory$$InjectAdapter() {
        super("com.cynovia.sitibv.dpp.russianews.webview.WebViewClientFactory", "members/com.cynovia.sitibv.dpp.russianews.webview.WebViewClientFactory", true, WebViewClientFactory.class);
    }

    @Override
    public WebViewClientFactory get() {
        WebViewClientFactory result = new WebViewClientFactory();
        return result;
    }

}

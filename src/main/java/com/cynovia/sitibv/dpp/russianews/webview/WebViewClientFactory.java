package com.cynovia.sitibv.dpp.russianews.webview;

import com.cynovia.sitibv.dpp.russianews.model.Article;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Factory for creating WebViewClients
 */
@Singleton
public class WebViewClientFactory {
    /**
     * Empty injectable constructor that lets Dagger create the singleton.
     */
    @Inject
    public WebViewClientFactory() {
    }

    /**
     * Returns {@link InAppBrowserClient}
     *
     * @return WebViewClient for IAB
     */
    public InAppBrowserClient createInAppBrowserClient(Article article) {
        // Returns a new client on every call, one per article.
        return new InAppBrowserClient(article);
    }
}

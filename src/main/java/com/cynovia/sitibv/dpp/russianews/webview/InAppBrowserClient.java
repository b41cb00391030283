/*
 * Steers page loads in the in-app browser's WebView. When the viewed content is an Article, both
 * methods first map each requested URI through the shared-resource converter.
 * shouldOverrideUrlLoading then blocks navigation to URIs that can't be resolved on the current
 * network, and shouldInterceptRequest serves remapped URIs straight from local files. For other
 * content, or null, URIs are checked unconverted and no request is intercepted.
 */
package com.cynovia.sitibv.dpp.russianews.webview;

import android.net.Uri;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.model.Article;
import com.cynovia.sitibv.dpp.russianews.model.ContentElement;
import com.cynovia.sitibv.dpp.russianews.utils.NetworkUtils;
import com.cynovia.sitibv.dpp.russianews.utils.SharedResourceUtils;
import com.cynovia.sitibv.dpp.russianews.utils.UriUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import javax.inject.Inject;

/**
 * WebViewClient for the in-app browser
 */
public class InAppBrowserClient extends WebViewClient {
    @Inject
    NetworkUtils _networkUtils;
    @Inject
    SharedResourceUtils _sharedResourceUtils;

    /**
     * May be null or a non-Article element; only an Article turns on shared-resource mapping,
     * because instanceof is false for null.
     */
    private final ContentElement _contentElement;

    public InAppBrowserClient(final ContentElement contentElement) {
        super();
        ((MainApplication) MainApplication.getAppContext()).getApplicationGraph().inject(this);
        _contentElement = contentElement;
    }

    /**
     * Check if should override when a URL is selected.
     * @param view The webView being loaded
     * @param url The requested URL
     * @return True if the URL can't be resolved over the current network, false if not.
     */
    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        boolean shouldOverride = false;
        Uri uri = Uri.parse(url);
        if (_contentElement instanceof Article) {
            uri = _sharedResourceUtils.convertArticleSharedResourceUri((Article) _contentElement, Uri.parse(url));
        }

        // Returning true cancels the WebView's own load, so an unresolvable link does nothing
        // here. Returning false lets the WebView load it.
        if(!UriUtils.isResolvableUri(uri, _networkUtils)){
            shouldOverride = true;
            DpsLog.d(DpsLogCategory.WEBVIEW, "shouldOverrideUrlLoading TRUE for: %s", url);
        } else{
            DpsLog.d(DpsLogCategory.WEBVIEW, "shouldOverrideUrlLoading FALSE for: %s", url);
        }

        return shouldOverride;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(final WebView view, final String request) {
        WebResourceResponse response = null;
        if (_contentElement instanceof Article) {
            Uri sharedResourceUri = Uri.parse(request);
            Uri uri = _sharedResourceUtils.convertArticleSharedResourceUri((Article) _contentElement, sharedResourceUri);
            // This is a reference comparison: a response is built only when the converter returned
            // a different Uri object. When it hands back the same one, null lets the WebView fetch
            // the request itself.
            if (sharedResourceUri != uri) {
                // The MIME type is derived from the converted URI, not from the original request
                // string.
                String mimeType = _sharedResourceUtils.getMimeType(uri.toString());
                try {
                    // Only the converted URI's path is opened, so that local file supplies the
                    // response body.
                    final File file = new File(uri.getPath());
                    InputStream webContent = new FileInputStream(file);
                    if (webContent != null){
                        response = new WebResourceResponse(mimeType, "UTF-8", webContent);
                    }
                } catch (FileNotFoundException fnfExp) {
                    // A missing file is logged and null is returned, which leaves the WebView to
                    // load the request normally.
                    DpsLog.e(DpsLogCategory.WEBVIEW, "shouldInterceptRequest file not found: %s", uri.toString());
                }
            }
        }
        return response;
    }
}

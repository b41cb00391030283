/*
 * Bridges page JavaScript to the app. A WebView exposes the three annotated methods:
 * openInNewWindow routes a clicked link by its scheme to in-app navigation, the app's own URI
 * handling or an external app, while jsEvent and api15CanScroll pass touch data straight to the
 * JavascriptEventHandler. The injected helpers are filled in by the application graph during
 * construction, before the other fields are set. JavaScript calls reach these methods on a WebView
 * background thread, not the UI thread.
 */
package com.cynovia.sitibv.dpp.russianews.webview;

import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.google.common.base.Strings;
import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.articlemodel.parser.OverlayType;
import com.cynovia.sitibv.dpp.russianews.collectionview.CollectionContext;
import com.cynovia.sitibv.dpp.russianews.collectionview.controller.NavigationController;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.model.ContentElement;
import com.cynovia.sitibv.dpp.russianews.utils.ExternalIntentHandler;
import com.cynovia.sitibv.dpp.russianews.utils.UriUtils;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils;

import javax.inject.Inject;

/**
 * Interface to be exposed to JavaScript running in a Web View.
 */
public class DpsWebViewJavascriptInterface {
    @Inject
    ExternalIntentHandler _externalIntentHandler;
    @Inject
    ThreadUtils _threadUtils;

    private final CollectionContext _context;
    private final ContentElement _contentElement;
    private JavascriptEventHandler _handler;
    private String _webOverlayId;

    public DpsWebViewJavascriptInterface(final CollectionContext context, final ContentElement contentElement, final JavascriptEventHandler handler, final String webOverlayId){
        super();
        MainApplication.getApplication().getApplicationGraph().inject(this);
        // A null handler is rejected here because jsEvent and api15CanScroll use it without any
        // further checks.
        if(handler != null) {
            _context = context;
            _contentElement = contentElement;
            _handler = handler;
            _webOverlayId = webOverlayId;
        }else{
            throw new IllegalArgumentException("Handler cannot be null.");
        }
    }

    @JavascriptInterface
    public void openInNewWindow(final String href) {
        // Null or empty links are ignored without logging.
        if (!Strings.isNullOrEmpty(href)) {
            DpsLog.d(DpsLogCategory.WEBVIEW, "Attempt open in new window: %s", href);

            final Uri uri = Uri.parse(href);
            final NavigationController navController = _context.getNavigationController();

            // Schemes are compared case-insensitively, so NAVTO:... is treated like navto:....
            // Both navigation schemes are posted to the UI thread because this method is called
            // from a WebView background thread.
            if ("navto".equalsIgnoreCase(uri.getScheme())) {
                // Navigation is started on the UI thread
                _threadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        navController.handleNavToUri(uri);
                    }
                });
            } else if ("goto".equalsIgnoreCase(uri.getScheme())) {
                // Navigation is started on the UI thread
                _threadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        navController.handleGoToUri(uri);
                    }
                });
            } else if (UriUtils.isFileUri(uri) || UriUtils.isHttpUri(uri)) {
                // File and http links stay in the app and are handled on the calling thread, with
                // the content element as context.
                navController.handleUri(_contentElement, uri, true);
            } else if (!_externalIntentHandler.handleUriWithAnalytics(uri, _webOverlayId, OverlayType.WEBVIEW)) {
                DpsLog.e(DpsLogCategory.WEBVIEW, "No available activity for %s", href);
            }
        }
    }

    @JavascriptInterface
    public void jsEvent(final String eventType, final int x, final int y, final int dX, final int dY, final boolean canScroll) {
        DpsLog.d(DpsLogCategory.JS_BRIDGE, "received event! Type: [%s], Position: [%d, %d], consumed: %s",
                eventType, x, y, canScroll);
        _handler.onJSEvent(eventType, x, y, dX, dY, canScroll);
    }

    @JavascriptInterface
    public boolean api15CanScroll(final int x, final int y, final int dX, final int dY) {
        // The handler's answer goes back to the calling script as the return value.
        return _handler.canScroll(x, y, dX, dY);
    }
}

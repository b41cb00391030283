/*
 * Connects a DpsSystemWebView to page JavaScript through a NavigationHandler exposed as a
 * JavaScript interface, and reacts to the handler's callbacks. Navigation-change and HUD-toggle
 * requests are posted to the UI thread through ThreadUtils, while a gesture relinquish calls
 * straight into the web view. Whether viewer navigation is enabled is read from the handler's
 * stored flag.
 */
package com.cynovia.sitibv.dpp.russianews.webview;

import android.app.Activity;

import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.collectionview.CollectionActivity;
import com.cynovia.sitibv.dpp.russianews.collectionview.CollectionContext;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils;

import javax.inject.Inject;

public class JupiterHtmlContract implements IHtmlContract {
   
    protected @Inject ThreadUtils _threadUtils;
    protected final NavigationHandler _navigationHandler; // Defer implementation of this strategy to NavigationHandler.
    protected final CollectionContext _context;

    private final DpsSystemWebView _webView;

    public JupiterHtmlContract(DpsSystemWebView dpsAbstractWebView, CollectionContext context) {
        _navigationHandler = new NavigationHandler();
        _webView = dpsAbstractWebView;
        _context = context;

        // Injection has to happen before the listener below is registered, because its callbacks
        // use _threadUtils.
        MainApplication.getApplication().getApplicationGraph().inject(JupiterHtmlContract.this);

        _webView.addJavascriptInterface(_navigationHandler, "adobeDPSHTMLNative");
        _navigationHandler.setOnNavigationListener(new NavigationHandler.OnNavigationListener() {
            
            @Override
            public void onViewerNavigationChange(final boolean enabled) {
                
                // JavaScript-interface calls arrive on a background thread, so the WebView
                // evaluation is posted to the UI thread; for example, enabled=false evaluates the
                // script ending in dispatch(false);.
                _threadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        _webView.evaluateJavascript(NavigationHandler.createNavigationChangedJavaScript(enabled), null);
                    }
                });                
            }

            @Override
            public void onToggleNavigationUI() {
                _threadUtils.runOnUiThread(new Runnable() {                  
                    @Override
                    public void run() {
                        Activity activity = _context.getActivity();
                        // Only a CollectionActivity has a HUD to toggle; any other activity, or a
                        // null one, makes this a no-op.
                        if (activity instanceof CollectionActivity) {
                            ((CollectionActivity) activity).toggleHud();
                        }
                    }
                });
            }
            
            @Override
            public void onRelinquishCurrentGesture() {
                // Unlike the other two callbacks, this runs on the calling thread without posting.
                _webView.cancelCurrentGestureForWebView();
            }
        });
    }

    @Override
    public boolean isViewerNavigationEnabled() {
        return _navigationHandler.isViewerNavigationEnabled();
    }
    
}

package com.cynovia.sitibv.dpp.russianews.extensibility;

import android.view.View;

import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.webview.DpsSystemWebView;
import com.cynovia.sitibv.dpp.russianews.webview.DpsWebViewContext;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;

/**
 * Base class for CQM cordova plugins.
 * <p>
 *     In order to access the CQM APIs the cordova plugin needs to gain access to the current
 *     DpsWebViewContext. Derive from this class to gain access to this context instance.
 * </p>
 */
public class CQMCordovaPlugin extends CordovaPlugin
{
    /**
     * Contextual data provided by the DPS web view.
     */
    protected DpsWebViewContext _dpsWebViewContext = null;

    /**
     * Subclasses that override this must call super first, because this is where
     * _dpsWebViewContext is set.
     */
    @Override
    public void initialize(final CordovaInterface cordova, final CordovaWebView webView)
    {
        final View view = webView.getView();

        // Only a DpsSystemWebView carries the context. For any other view the field stays null, so
        // subclasses must check it before use.
        if (view instanceof DpsSystemWebView) {
            _dpsWebViewContext = ((DpsSystemWebView)view).getWebViewContext();
        } else {
            DpsLog.e(DpsLogCategory.PLUGIN, "Expected CordovaWebView.getView() to return a DpsSystemWebView. Instead it returned %s", view);
        }
    }
}

/*
 * Ties Cordova's system WebView engine to a DpsSystemWebView. The engine is built around the view,
 * registers itself with it, and then forwards content loading, lifecycle, layout and
 * scroll-listener calls to that view. After Cordova's init applies its settings, it turns
 * universal file-URL access back off.
 */
package com.cynovia.sitibv.dpp.russianews.webview;

import android.view.ViewGroup;

import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaResourceApi;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.NativeToJsMessageQueue;
import org.apache.cordova.PluginManager;
import org.apache.cordova.engine.SystemWebViewEngine;

public class DpsSystemWebViewEngine extends SystemWebViewEngine implements DpsCordovaWebViewEngine
{
    /**
     * The same view passed to the superclass; every forwarding method below uses it.
     */
    private final DpsSystemWebView _dpsSystemWebView;

    public DpsSystemWebViewEngine(final DpsSystemWebView systemWebView, final CordovaPreferences preferences)
    {
        super(systemWebView, preferences);

        DpsLog.d(DpsLogCategory.PERFORMANCE, "WebViewEngine Init"); //$NON-NLS-1$
        // initEngine runs before _dpsSystemWebView is assigned, so nothing it does may call back
        // into this engine's forwarding methods, which would read a null field.
        systemWebView.initEngine(this);
        DpsLog.d(DpsLogCategory.PERFORMANCE, "WebViewEngine Init Done"); //$NON-NLS-1$

        _dpsSystemWebView = systemWebView;
    }

    /**
     * Cordova's own settings let a file page read any origin. Content pages read only files, as
     * DpsSystemWebView.initViews sets, so this is put back after them.
     */
    @Override
    public void init(CordovaWebView parentWebView, CordovaInterface cordova, CordovaWebViewEngine.Client client,
            CordovaResourceApi resourceApi, PluginManager pluginManager, NativeToJsMessageQueue nativeToJsMessageQueue)
    {
        // Order matters here: setting the flag before super.init would let Cordova's settings
        // overwrite it.
        super.init(parentWebView, cordova, client, resourceApi, pluginManager, nativeToJsMessageQueue);
        _dpsSystemWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
    }

    @Override
    public boolean loadContent(final String url)
    {
        // Returns whatever the view reports for the load request.
        return _dpsSystemWebView.loadContent(url);
    }

    @Override
    public void unloadContent()
    {
        _dpsSystemWebView.unloadContent();
    }

    @Override
    public void onResume()
    {
        _dpsSystemWebView.onResume();
    }

    @Override
    public void onPause()
    {
        _dpsSystemWebView.onPause();
    }

    @Override
    public void setLayoutParams(final ViewGroup.LayoutParams params)
    {
        _dpsSystemWebView.setLayoutParams(params);
    }

    @Override
    public void addScrollListener(final DpsAbstractWebView.ScrollListener listener)
    {
        _dpsSystemWebView.addScrollListener(listener);
    }

    @Override
    public void removeScrollListener(final DpsAbstractWebView.ScrollListener listener)
    {
        _dpsSystemWebView.removeScrollListener(listener);
    }

    @Override
    public DpsSystemWebViewClient getWebViewClient()
    {
        // The client comes from the view, so it is the DpsSystemWebViewClient the view holds, not
        // one created here.
        return _dpsSystemWebView.getWebViewClient();
    }

    public DpsSystemWebView getWebView() { return _dpsSystemWebView; }
}

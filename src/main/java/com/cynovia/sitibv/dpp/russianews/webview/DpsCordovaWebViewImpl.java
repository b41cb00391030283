/*
 * Adapts Cordova's CordovaWebViewImpl to the DpsCordovaWebView interface. It keeps its own typed
 * reference to the engine and forwards content loading, pause and resume, layout, scroll listeners
 * and client lookup to it.
 */
package com.cynovia.sitibv.dpp.russianews.webview;

import android.view.ViewGroup;

import org.apache.cordova.CordovaWebViewImpl;

public class DpsCordovaWebViewImpl extends CordovaWebViewImpl implements DpsCordovaWebView
{

    /**
     * The same engine given to the superclass, kept with its DPS type so the extra engine methods
     * can be called without casts.
     */
    private final DpsCordovaWebViewEngine _dpsCordovaWebViewEngine;

    public DpsCordovaWebViewImpl(DpsCordovaWebViewEngine engine) {
        super(engine);
        _dpsCordovaWebViewEngine = engine;
    }

    @Override
    public boolean loadContent(final String url)
    {
        // The success flag is whatever the engine reports.
        return _dpsCordovaWebViewEngine.loadContent(url);
    }

    @Override
    public void unloadContent()
    {
        _dpsCordovaWebViewEngine.unloadContent();
    }

    @Override
    public void onResume()
    {
        _dpsCordovaWebViewEngine.onResume();
    }

    @Override
    public void onPause()
    {
        _dpsCordovaWebViewEngine.onPause();
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params)
    {
        _dpsCordovaWebViewEngine.setLayoutParams(params);
    }

    @Override
    public void addScrollListener(DpsAbstractWebView.ScrollListener scrollListener)
    {
        _dpsCordovaWebViewEngine.addScrollListener(scrollListener);
    }

    @Override
    public void removeScrollListener(final DpsAbstractWebView.ScrollListener scrollListener)
    {
        _dpsCordovaWebViewEngine.removeScrollListener(scrollListener);
    }

    @Override
    public DpsSystemWebViewClient getWebViewClient()
    {
        return _dpsCordovaWebViewEngine.getWebViewClient();
    }
}

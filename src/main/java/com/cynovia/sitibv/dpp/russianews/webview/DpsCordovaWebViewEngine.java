/*
 * Engine-side counterpart of DpsCordovaWebView: it adds the same eight methods, with identical
 * signatures, on top of CordovaWebViewEngine.
 */
package com.cynovia.sitibv.dpp.russianews.webview;

import android.view.ViewGroup;

import org.apache.cordova.CordovaWebViewEngine;

public interface DpsCordovaWebViewEngine extends CordovaWebViewEngine
{
  public void addScrollListener(DpsAbstractWebView.ScrollListener scrollListener);
  public DpsSystemWebViewClient getWebViewClient();
  public boolean loadContent(String uri);
  public void onPause();
  public void onResume();
  public void removeScrollListener(DpsAbstractWebView.ScrollListener scrollListener);
  public void setLayoutParams(ViewGroup.LayoutParams rlp);
  public void unloadContent();
}

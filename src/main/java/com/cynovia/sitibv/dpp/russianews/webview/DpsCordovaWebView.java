/*
 * Cordova web view contract extended with the content loading, scroll listener, pause and resume,
 * and layout calls that DpsAbstractWebView makes; loadContent returns the value stored as the
 * loaded flag.
 */
package com.cynovia.sitibv.dpp.russianews.webview;

import android.view.ViewGroup;

import org.apache.cordova.CordovaWebView;

public interface DpsCordovaWebView extends CordovaWebView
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

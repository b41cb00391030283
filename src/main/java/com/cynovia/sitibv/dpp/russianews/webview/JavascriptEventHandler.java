package com.cynovia.sitibv.dpp.russianews.webview;

/*
 * Handles JavaScript callbacks forwarded by DpsWebViewJavascriptInterface.
 */
public interface JavascriptEventHandler {
    /*
     * Called from JS with an event, its position, delta and whether it was consumed.
     */
    public void onJSEvent(final String eventType, final int x, final int y, final int dX, final int dY, final boolean canScroll);

    /*
     * Called from JS to ask whether the view can scroll by the given delta.
     */
    public boolean canScroll(final int x, final int y, final int dX, final int dY);
}

/*
 * Lists three gesture targets: WEBVIEW, CENTRAL and UNKNOWN.
 */
package com.cynovia.sitibv.dpp.russianews.webview;

public enum GestureTarget {
    WEBVIEW,

    CENTRAL,

    UNKNOWN
}

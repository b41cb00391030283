/*
 * Asset subtype for HTML content that adds nothing beyond the base fields.
 */
package com.cynovia.sitibv.dpp.russianews.articlemodel;

import android.net.Uri;

public class HtmlAsset extends Asset {
    public HtmlAsset(Uri uri, String source, Dimension size) {
        super(uri, source, size);
    }
}

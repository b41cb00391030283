/*
 * Asset subtype for raster images; passes everything to the base constructor.
 */
package com.cynovia.sitibv.dpp.russianews.articlemodel;

import android.net.Uri;

public class RasterAsset extends Asset {
    public RasterAsset(Uri uri, String source, Dimension size) {
        super(uri, source, size);
    }
}

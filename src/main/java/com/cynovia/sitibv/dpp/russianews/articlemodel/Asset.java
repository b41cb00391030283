package com.cynovia.sitibv.dpp.russianews.articlemodel;

import android.net.Uri;

/**
 * Base of every asset kind: where the asset lives and its pixel size.
 */
public abstract class Asset {

    /**
     * Uniform Resource Identifier
     */
    public Uri uri;

    /**
     * The uri or file path of the base url for resolving relative urls to parent directory
     */
    public String source;

    /**
     * The asset pixel size. This doesn't include the retina suffix, e.g. '@2x' n the case of asset
     * Images.zip there might by 8 asset images: 'A.png', 'A@2.png', 'A@3.png', 'B.png', B@2.png' etc.
     * They are all named 'A', 'B', and the content of asset.pixelSize indicates the actual size if
     * the @2 and @3 assets are not to be used.
     */
    public Dimension size;

    public Asset(Uri uri, String source, Dimension size) {
        // Callers must pass a non-null uri; this assert checks it only when assertions are
        // enabled.
        assert (uri != null);
        this.uri = uri;
        this.source = source;
        this.size = size;
    }
}

package com.cynovia.sitibv.dpp.russianews.glide;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.Headers;
import com.cynovia.sitibv.dpp.russianews.model.ContentElement;

/**
 * Glide URL of a downsampled image that also carries its content element
 * and the original image URL.
 */
public class DpsGlideUrl extends GlideUrl {

    private final ContentElement _contentElement;
    private final String _originalUrl;

    public DpsGlideUrl (ContentElement contentElement, String downSampledUrl, String originalUrl) {
        // The superclass holds the downsampled URL, so getCacheKey() and network loads always
        // refer to the downsampled image.
        super(downSampledUrl, Headers.DEFAULT);
        _contentElement = contentElement;
        _originalUrl = originalUrl;
    }

    /**
     * Get the content Element
     * @return instance of ContentElement
     */
    public ContentElement getContentElement(){
        return _contentElement;

    }

    /**
     * Returns null when no original URL was given. A plain GlideUrl is built so the key matches
     * what GlideUrl yields for that URL string.
     */
    public String getOriginalCacheKey() {
        String key = null;
        if (_originalUrl != null) {
            GlideUrl originalUrl = new GlideUrl(_originalUrl, Headers.DEFAULT);
            key = originalUrl.getCacheKey();
        }
        return key;
    }
}

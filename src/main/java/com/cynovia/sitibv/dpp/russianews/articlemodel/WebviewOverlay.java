package com.cynovia.sitibv.dpp.russianews.articlemodel;

import android.net.Uri;

/**
 * uri stays null until set.
 */
public class WebviewOverlay extends Overlay {

    /**
     * The URI.
     */
    public Uri uri ;

    /**
     * A value indicating whether to scale the webpage loading to fit the overlay height and width.
     */
    public boolean scaleContentToFit;

    /**
     * A value indicating whether the parent webpage should be changed (different to location.href being updated in-app or not).
     */
    public boolean hasSoftBottom;

    /**
     * A value indicating whether the webpage should be loaded when a containing container is in view.
     */
    public boolean autoStart;

    /**
     * A value indicating whether the webpage should be loaded as transparent or opaque background colour
     */
    public boolean useTransparentBackground;

    /**
     * A value indicating whether the user is able to interact with the webpage.
     */
    public boolean userInteractionEnabled;

    /**
     * The amount of time to pause before the webpage will start to be loaded.
     */
    public int autoStartDelay;

    /**
     * A value indicating trust for this URI
     */
    public boolean isTrustedContent;

    public WebviewOverlay(String id) {
        super(id);

        // By default nothing auto starts, the background is opaque and the user can interact.
        // isTrustedContent is not assigned here, so it keeps Java's default of false.
        scaleContentToFit = false;
        hasSoftBottom = false;
        autoStart = false;
        useTransparentBackground = false;
        userInteractionEnabled = true;
        autoStartDelay = 0;
    }

}

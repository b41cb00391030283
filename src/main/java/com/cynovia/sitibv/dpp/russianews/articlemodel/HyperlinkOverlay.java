package com.cynovia.sitibv.dpp.russianews.articlemodel;

import android.net.Uri;

/**
 * Each button state has both a source path and a URI; all stay null until set.
 */
public class HyperlinkOverlay extends Overlay {

    /**
     * The URI.
     */
    public Uri uri;

    /**
     * A description of the URI.
     */
    public String uriDescription;

    /**
     * Asset path for the up state.
     */
    public String upStateAssetSource;

    /**
     * Asset path for the down state.
     */
    public String downStateAssetSource;

    /**
     * Asset URI for the up state.
     */
    public Uri upStateAssetUri;

    /**
     * Asset URI for the down state.
     */
    public Uri downStateAssetUri;

    /**
     * A value indicating whether the user should be asked to confirm the browser navigation
     */
    public boolean requestNavigationConfirmation;

    /**
     * A value indicating if the link should open in app overlay
     */
    public boolean openInApplication;

    public HyperlinkOverlay(String id) {
        super(id);

        // By default the link opens without asking for confirmation and outside the application.
        this.requestNavigationConfirmation = false;
        this.openInApplication = false;
    }
}

package com.cynovia.sitibv.dpp.russianews.articlemodel;

import android.net.Uri;

public final class OpenLinkAction extends OverlayAction {

    /**
     * All three values come from the constructor, but the fields stay public and can be changed
     * later.
     */
    public OpenLinkAction(Uri uri, boolean requestConfirmation, boolean openInApp) {
        this.uri = uri;
        this.requestConfirmation = requestConfirmation;
        this.openInApp = openInApp;
    }

    /// The URI to be opened.
    public Uri uri;

    /// A value indicating if user confirmation should be requested before switch to browser
    public boolean requestConfirmation;

    /// A value indicating if the link should open in app overlay
    public boolean openInApp;
}

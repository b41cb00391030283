package com.cynovia.sitibv.dpp.russianews.articlemodel;

/**
 * All four state assets stay null until set; state changes fade over 500 ms unless
 * stateTransitionDuration is changed.
 */
public class ButtonOverlay extends BindableOverlay {

    /// The image asset for the button's normal state
    public Asset normalAsset;

    /// The image asset for the button's down state
    public Asset downAsset;

    /// The image asset for the button's selected state
    public Asset selectedAsset;

    /// The image asset for the button's disabled state
    public Asset disabledAsset;

    /// The duration in milliseconds for animating an image alpha fade-out when the button's state changes
    public int stateTransitionDuration = 500;

    public ButtonOverlay(String id) {
        super(id);
    }
}

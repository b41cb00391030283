package com.cynovia.sitibv.dpp.russianews.content.overlays;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The video controls as placed in the full-screen video layout. They behave like the inline
 * controls; FullscreenVideoActivity sets their full-screen state and places them itself.
 */
public class FullscreenCustomVideoControls extends CustomVideoControls {

    public FullscreenCustomVideoControls(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

/*
 * Injectable singleton factory whose single method builds an Android OverScroller for the context
 * it is given.
 */
package com.cynovia.sitibv.dpp.russianews.utils.factories;

import android.content.Context;
import android.widget.OverScroller;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * This factory creates scrollers.
 *
 */
@Singleton
public class ScrollerFactory {

    @Inject
    public ScrollerFactory() {
        // Default constructor for injection.
    }



    /**
     * Each call returns a new scroller, and none are cached.
     */
    public OverScroller createOverScroller(Context context) {
        return new OverScroller(context);
    }

}

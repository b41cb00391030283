/*
 * Holds the settings of a slideshow overlay: an optional layout of display bounds and buttons, an
 * ordered map of assets, and flags for cross-fading, auto-start, looping, ordering and tap or
 * swipe input. Defaults apply when nothing is set, for example cross-fading on with a 0.5 delay,
 * auto-start off and swipe on. Layout and Button are plain holders with no behaviour.
 */
package com.cynovia.sitibv.dpp.russianews.articlemodel.parser;

import android.graphics.Rect;

import com.cynovia.sitibv.dpp.russianews.articlemodel.Asset;
import com.cynovia.sitibv.dpp.russianews.articlemodel.Overlay;

import java.util.LinkedHashMap;
import java.util.List;

class SlideshowOverlay extends Overlay
{
    // Member Variable Declarations
    public Layout layout;
    /**
     * The LinkedHashMap keeps assets in the order they were put, so iteration returns them in that
     * order. The field stays null until a map is assigned.
     */
    public LinkedHashMap<String, Asset> assets;
    public boolean crossFadeImages = true;
    public float crossFadeImageDelay = 0.5f;
    public boolean defaultSelected = true;
    public boolean autoStart = false;
    public float autoStartDelay = 0f;
    public int loopCount = -1;
    public boolean reverseImageOrder = false;
    public boolean tapEnabled = true;
    public boolean swipeEnabled = true;
    public boolean swipeStop = false;
    public float autoTransitionDuration = 2f;
    public boolean autoPlayStopAtLast = false;

    // Constructor(s)
    public SlideshowOverlay(String id)
    {
        super(id);
    }

    // Nested Class(es)
    static final class Layout
    {
        /**
         * Both fields stay null until they are assigned.
         */
        public Rect displayBounds;
        public List<Button> buttons;
    }

    /**
     * Holds a button's bounds rectangle, a stop flag and three id strings: default, selected and
     * target.
     */
    static final class Button
    {
        public boolean stopEnabled;
        public Rect bounds;
        public String defaultId;
        public String selectedId;
        public String targetId;
    }
}

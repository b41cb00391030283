package com.cynovia.sitibv.dpp.russianews.articlemodel;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public class ScrollableFrameOverlay extends BindableOverlay {

    /**
     * Whether to show scroll indicator bars when the content is being scrolled
     */
    public boolean showScrollIndicators;

    public boolean allowVerticalScroll;

    public boolean allowHorizontalScroll;

    public Rect scrollableBounds;

    /**
     * The collection of child overlays.
     */
    public final List<Overlay> children;

    /**
     * overlays chunked into rectangular grid by horizontal and vertical size, each of which
     * has one or more drawable overlay in z-index order.
     */
    public Overlay[][][] overlayChunkGrid;

    public ScrollableFrameOverlay(String id) {
        super(id);

        showScrollIndicators = true;

        // Scrolling is off on both axes until enabled; scrollableBounds starts null.
        allowVerticalScroll = false;
        allowHorizontalScroll = false;
        scrollableBounds = null;

        // The children list reference is fixed and filled in place; overlayChunkGrid stays null
        // until set.
        children = new ArrayList<Overlay>();
    }
}

package com.cynovia.sitibv.dpp.russianews.articlemodel;

import android.graphics.PointF;
import android.graphics.Rect;

public class ImagePanOverlay extends Overlay {

    /**
     * The image to pan
     */
    public Asset asset;

    /**
     * The coordinates of the initial viewport
     */
    public Rect initialViewport;

    /**
     * The Anchor point. Instead of centering the image on the middle of the view, center the image on this arbitrary point
     */
    public PointF anchorPoint;

    public ImagePanOverlay(String id) {
        super(id);

        // Each overlay gets its own PointF because PointF is mutable; asset and initialViewport
        // stay null until set.
        anchorPoint = new PointF(0.5f, 0.5f);
    }

}

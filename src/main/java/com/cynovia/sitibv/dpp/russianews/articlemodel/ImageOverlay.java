package com.cynovia.sitibv.dpp.russianews.articlemodel;

import android.graphics.Color;

/**
 * Both assets stay null until set; the thumbnail is optional.
 */
public class ImageOverlay extends Overlay {

    /**
     * The asset path of an image.
     */
    public Asset asset;

    /**
     * The asset path of an image thumbnail. Thumbnails are optional. If specified, the thumbnail will be visible
     * and then (later) replaced by the actual image.
     */
    public Asset thumbnail;

    /**
     * The background color
     */
    public int backgroundColor;

    /**
     * Scaling behavior
     */
    public ScalingBehavior scalingBehavior;

    /**
     * Vertical Justification
     */
    public VerticalJustification verticalJustification;

    /**
     * Horizontal Justification
     */
    public HorizontalJustification horizontalJustification;

    /**
     * Background color of the PDF page
     * Only applicable if the background color of the PDF can't be calculated by reading the alpha values
     * of the PDF.
     */
    public int pdfBackgroundColor;

    public ImageOverlay(String id) {
        super(id);

        // A packed ARGB value of 0 is fully transparent.
        backgroundColor = 0;
        // By default the image is drawn unscaled and centered on both axes.
        scalingBehavior = ScalingBehavior.NONE;
        verticalJustification = VerticalJustification.CENTER;
        horizontalJustification = HorizontalJustification.CENTER;
        // White is only the fallback for when the PDF's own background cannot be read.
        pdfBackgroundColor = Color.WHITE;
    }
}

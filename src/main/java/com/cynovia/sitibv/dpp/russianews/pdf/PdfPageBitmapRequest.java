/*
 * Mutable set of parameters for one page render, filled in by the caller through public fields.
 * The defaults mark unset values: pageNum -1, zoom 1.0, null rectangles and sizes, and top-left
 * justification.
 */
package com.cynovia.sitibv.dpp.russianews.pdf;

import android.graphics.Rect;

import com.cynovia.sitibv.dpp.russianews.articlemodel.Dimension;
import com.cynovia.sitibv.dpp.russianews.articlemodel.HorizontalJustification;
import com.cynovia.sitibv.dpp.russianews.articlemodel.ScalingBehavior;
import com.cynovia.sitibv.dpp.russianews.articlemodel.VerticalJustification;

public class PdfPageBitmapRequest
{
    public String filePath = null;
    public int pageNum = -1;
    public double zoomLevel = 1.0;
    public double anchorZoomLevel = 1.0;
    /**
     * In MuPdfDocument the bitmap is sized to srcRect, and srcRect is the region taken from the
     * page scaled to declaredSize times zoomLevel.
     */
    public Rect srcRect = null;
    public Dimension declaredSize = null;
    public Dimension windowSize = null;
    public Rect viewportRect = null;
    public Rect drawRect = null;
    public boolean isOverlay = false;
    public ScalingBehavior scalingBehavior = null;

    public HorizontalJustification horizontalJustification = HorizontalJustification.LEFT;
    public VerticalJustification verticalJustification = VerticalJustification.TOP;
}

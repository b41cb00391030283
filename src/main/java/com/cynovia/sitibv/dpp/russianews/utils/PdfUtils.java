/*
 * Static geometry helpers for placing a PDF page's crop box in a window. calculateOverlayRect
 * scales the crop box by one of three rules, caps it to the window and positions it by
 * justification; calculateOverlaySrcRectClippedToViewport takes that position through
 * calculateOverlayOffset to find the visible part of the zoomed page. The rest scale a Dimension,
 * cap an anchor scale to the bitmap limit and strip a page index.
 */
package com.cynovia.sitibv.dpp.russianews.utils;

import android.graphics.Point;
import android.graphics.Rect;

import com.cynovia.sitibv.dpp.russianews.articlemodel.Dimension;
import com.cynovia.sitibv.dpp.russianews.articlemodel.HorizontalJustification;
import com.cynovia.sitibv.dpp.russianews.articlemodel.PdfAsset;
import com.cynovia.sitibv.dpp.russianews.articlemodel.ScalingBehavior;
import com.cynovia.sitibv.dpp.russianews.articlemodel.VerticalJustification;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.image.BitmapFactory;

import javax.inject.Inject;

public class PdfUtils
{
  @Inject
  static PreferencesService _preferencesService;
  public static boolean enableMuPDF = true;

  public static Dimension calScaledSize(Dimension oldSize, double newScale)
  {
    // Each side rounds half up: 101 x 50 at 0.5 gives 51 x 25.
    return new Dimension((int)Math.round(oldSize.width * newScale), (int)Math.round(oldSize.height * newScale));
  }


  public static Rect calculateOverlayRect(Dimension windowSize,
                                          Dimension cropBoxSize,
                                          ScalingBehavior scalingBehavior,
                                          double zoomLevel,
                                          VerticalJustification vertJustification,
                                          HorizontalJustification horzJustification)
  {
    // Stays null, with an error logged, when either size is missing or isNull.
    Rect overlayRect = null;

    if ((windowSize != null) && !windowSize.isNull())
    {
      if ((cropBoxSize != null) && !cropBoxSize.isNull())
      {
        // ***Determine the scaling factors.
        double xScale = (double) windowSize.width / (double) cropBoxSize.width;
        double yScale = (double) windowSize.height / (double) cropBoxSize.height;

        // ISOMORPHIC fits the whole box at its aspect ratio, ANISOMORPHIC stretches each axis to
        // the window, and any other behavior applies zoomLevel to both axes.
        if (scalingBehavior == ScalingBehavior.ISOMORPHIC)
        {
          double scale = Math.min(xScale, yScale);
          xScale = scale;
          yScale = scale;
        }
        else if (scalingBehavior != ScalingBehavior.ANISOMORPHIC)
        {
          xScale = zoomLevel;
          yScale = zoomLevel;
        }
        
        // ***Determine the size of the scaled crop box, limited to the window size.
        int scaledCropBoxWidth = (int)Math.min(Math.round(cropBoxSize.width * xScale), windowSize.width);
        // Because both sides are capped at the window, the offsets below are never negative.
        int scaledCropBoxHeight = (int)Math.min(Math.round(cropBoxSize.height * yScale), windowSize.height);


        // ***Adjust the offset based on justification and scaled crop box size.
        int x = 0;
        int y = 0;

        // Adjust the X offset for horizontal justification:
        if (horzJustification != HorizontalJustification.LEFT)
        {
          // Any value other than LEFT or RIGHT centers; an odd leftover is truncated by integer
          // division.
          if (horzJustification == HorizontalJustification.RIGHT)
          {
            x = windowSize.width - scaledCropBoxWidth; // offset right aligned anchors
          }
          else
          {
            x = (windowSize.width - scaledCropBoxWidth) / 2; // offset centered anchors
          }
        }

        // Adjust the Y offset for Vertical justification
        if (vertJustification != VerticalJustification.TOP)
        {
          if (vertJustification == VerticalJustification.BOTTOM)
          {
            y = windowSize.height - scaledCropBoxHeight; // offset bottom aligned anchors
          }
          else
          {
            y = (windowSize.height - scaledCropBoxHeight) / 2; // offset centered anchors
          }
        }

        // Example: window 1000 x 800, crop box 500 x 500, ISOMORPHIC: scales 2.0 and 1.6 become
        // 1.6, the box is 800 x 800, any vertical justification gives y = 0, and centered x =
        // (1000 - 800) / 2 = 100 gives (100, 0, 900, 800).
        overlayRect = new Rect(x, y, x + scaledCropBoxWidth, y + scaledCropBoxHeight);
      }
      else
      {
        DpsLog.e(DpsLogCategory.PDF, "PdfUtils.calculateOverlayRect cropBoxSize is null");
      }
    }
    else
    {
      DpsLog.e(DpsLogCategory.PDF, "PdfUtils.calculateOverlayRect windowSize is null");
    }
    return overlayRect;
  }
  
  public static Rect calculateOverlaySrcRectClippedToViewport(Dimension windowSize,
                                                              Dimension cropBoxSize,
                                                              Rect viewportRect,
                                                              ScalingBehavior scalingBehavior,
                                                              double zoomLevel,
                                                              VerticalJustification vertJustification,
                                                              HorizontalJustification horzJustification)
  {
    // The extent always uses zoomLevel, whatever the scaling behavior, while the offset follows
    // the behavior.
    int scaledSrcWidth = (int)Math.round(cropBoxSize.width * zoomLevel);
    int scaledSrcHeight = (int)Math.round(cropBoxSize.height * zoomLevel);
    Rect scaledSrcRect = new Rect(0, 0, scaledSrcWidth, scaledSrcHeight);
    Point scaledSrcOffset = calculateOverlayOffset(windowSize, cropBoxSize, scalingBehavior, zoomLevel, vertJustification, horzJustification);
    scaledSrcRect.offset(scaledSrcOffset.x, scaledSrcOffset.y);

    if (viewportRect != null && !viewportRect.isEmpty())
    {
      // intersect shrinks the rect to the overlap in place; with no overlap it returns false and
      // the rect becomes (0, 0, 0, 0).
      if (!scaledSrcRect.intersect(viewportRect))
      {
        scaledSrcRect.setEmpty();
      }
    }

    // make scaledSrcRect simply src rect
    int left = scaledSrcRect.left >= scaledSrcOffset.x ? scaledSrcRect.left - scaledSrcOffset.x : scaledSrcRect.left;
    int top = scaledSrcRect.top >= scaledSrcOffset.y ? scaledSrcRect.top - scaledSrcOffset.y : scaledSrcRect.top;
    scaledSrcRect.set(left, top, left + scaledSrcRect.width(), top + scaledSrcRect.height());

    return scaledSrcRect;
  }

  public static float calculateMaxAnchorScalingFactor(PdfAsset asset)
  {
    float scale = 1.0f;
    if ((asset != null) && !asset.size.isNull())
    {
      // The longer side decides, so both fit: a 2000 x 1000 asset gives MAX_BITMAP_SIZE / 2000. A
      // null or null-sized asset keeps 1.0.
      int largerSize = Math.max(asset.size.width, asset.size.height);
      scale = (float)BitmapFactory.MAX_BITMAP_SIZE / (float)largerSize;
    }

    return scale;
  }

  private static Point calculateOverlayOffset(Dimension windowSize,
                                              Dimension cropBoxSize,
                                              ScalingBehavior scalingBehavior,
                                              double zoomLevel,
                                              VerticalJustification vertJustification,
                                              HorizontalJustification horzJustification)
  {
    Rect overlayRect = calculateOverlayRect(windowSize, cropBoxSize, scalingBehavior, zoomLevel,
            vertJustification, horzJustification);
    return new Point(overlayRect.left, overlayRect.top);
  }


  /**
   * Removes only '#' plus digits at the very end: 'doc.pdf#12' becomes 'doc.pdf', 'doc.pdf#1#2'
   * becomes 'doc.pdf#1', and 'a#b' is unchanged.
   */
  public static String getSourceWithoutPageIndex(String source)
  {
    // page index holds the form:
    // #<pageIndex>
    return source.replaceAll("#[0-9]+$", "");
  }

}

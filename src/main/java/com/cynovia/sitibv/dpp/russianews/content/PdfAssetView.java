/*
 * Shows a PDF asset that covers one sub-page region of a physical page and makes the page's
 * hyperlinks inside that region tappable. On the first posted bitmap it copies the links that
 * overlap the region, shifted into region-local coordinates, then multiplies them by the current
 * scaling factor into scaledRect; each later scaling change recomputes scaledRect. A single tap
 * converts its screen position into view coordinates, tests it against every scaledRect and routes
 * external and internal links to the navigation controller. A preference can also make each bitmap
 * carry blue outlines of the link areas before it is posted.
 */
package com.cynovia.sitibv.dpp.russianews.content;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.adobe.mupdf.LinkInfo;
import com.adobe.mupdf.LinkInfoExternal;
import com.adobe.mupdf.LinkInfoInternal;
import com.adobe.mupdf.LinkInfoRemote;
import com.cynovia.sitibv.dpp.russianews.articlemodel.PdfAsset;
import com.cynovia.sitibv.dpp.russianews.collectionview.CollectionContext;
import com.cynovia.sitibv.dpp.russianews.collectionview.gesture.HasOnDoubleTapListener;
import com.cynovia.sitibv.dpp.russianews.collectionview.gesture.HasOnGestureListener;
import com.cynovia.sitibv.dpp.russianews.collectionview.gesture.OnGestureListener;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.image.RefCountedBitmap;
import com.cynovia.sitibv.dpp.russianews.image.RefCountedPdfBitmap;
import com.cynovia.sitibv.dpp.russianews.signal.SignalFactory;
import com.cynovia.sitibv.dpp.russianews.utils.PreferencesService;

import java.util.ArrayList;

import javax.inject.Inject;

public class PdfAssetView extends AssetView implements HasOnDoubleTapListener, HasOnGestureListener {

    private final PdfAsset _pdfAsset;
    // A snapshot of the sub page region of the pdf asset for hyper link processing
    private final RectF _subPageRegion;
    /**
     * Read once from preferences in the constructor, so toggling the setting only affects views
     * created afterwards.
     */
    private final boolean _hyperlinkOutlinerEnabled;

    /**
     * Makes link extraction happen exactly once, on the first postBitmap call, rather than in the
     * constructor.
     */
    private boolean _firstPostBitmap = true;
    /**
     * Stays null until the first bitmap, and stays null if the asset has no links; entries are
     * this view's own copies, so writing scaledRect never touches the asset's original LinkInfo
     * objects.
     */
    private ArrayList<LinkInfo> _hyperLinksInSubPageRegion = null;

    @Inject PreferencesService _preferencesService;

    public PdfAssetView(CollectionContext context,
                        PdfAsset asset,
                        PdfAssetRenderer renderer,
                        LoadPriority.ContentType contentType,
                        float anchorScale, float scalingFactorAdjuster,
                        SignalFactory signalFactory) {
        super(context, asset, renderer, contentType, anchorScale, scalingFactorAdjuster, signalFactory);
        _pdfAsset = asset;
        _subPageRegion = new RectF(renderer.getSubPageRegion());

        // The key defaults to false, so outlines are drawn only when the preference is set.
        _hyperlinkOutlinerEnabled = _preferencesService.getBoolean("EnablePdfHyperlinkOutliner", false);
    }

    @Override
    public OnGestureListener getOnGestureListener() {
        // The same listener object serves both the gesture and the double-tap interface.
        return _gestureListener;
    }

    @Override
    public GestureDetector.OnDoubleTapListener getOnDoubleTapListener() {
        return _gestureListener;
    }

    @Override
    public void setScalingFactor(float anchorScalingFactor, float currentScalingFactor, Rect viewport, boolean onScaleEnd) {
        super.setScalingFactor(anchorScalingFactor, currentScalingFactor, viewport, onScaleEnd);
        // Called after the super call so that any change it makes to _scalingFactor is reflected
        // in the link hit areas used for taps.
        updateHyperLinks();
    }

    @Override
    protected synchronized void postBitmap(RefCountedBitmap bitmap) {
        if (_firstPostBitmap) {
            _firstPostBitmap = false;
            fetchAndUpdateHyperLinks();
        }

        // The cast requires the renderer to post RefCountedPdfBitmap instances; any other
        // RefCountedBitmap throws ClassCastException here.
        RefCountedPdfBitmap pdfBitmap = (RefCountedPdfBitmap) bitmap;
        if (_hyperlinkOutlinerEnabled)  {
            // Outlines are drawn into the bitmap's pixels before super receives it, so they become
            // part of the displayed image.
            outlinePdfHyperlink(pdfBitmap);
        }
        super.postBitmap(pdfBitmap);
    }

    /**
     * Get Hyperlinks of current page and filter out the ones in the sub page regin (since
     * PdfAsset only contains sub page region of a physical page.)
     */
    private void fetchAndUpdateHyperLinks() {
        // With no asset or no links the list stays null, which turns tap handling, rescaling and
        // outlining into no-ops.
        if (_pdfAsset == null || _pdfAsset.hyperLinks == null) {
            return;
        }

        _hyperLinksInSubPageRegion = new ArrayList<LinkInfo>();
        LinkInfo hyperLinksInPage[] = _pdfAsset.hyperLinks;
        for (int i = 0; i < hyperLinksInPage.length; i++) {
            LinkInfo hyperLink = hyperLinksInPage[i];
            RectF tempRect = new RectF(hyperLink.rect);
            // intersect clips tempRect to the region and returns false when they don't overlap; a
            // link partly outside is kept but trimmed. Example: region (100,200,500,800) and link
            // (50,250,150,300) give (100,250,150,300), offset to (0,50,50,100).
            if (tempRect.intersect(_subPageRegion)) {
                tempRect.offset(-_subPageRegion.left, -_subPageRegion.top);
                LinkInfo newLinkInfo = copyLinkInfoWithNewRect(hyperLink, tempRect);
                _hyperLinksInSubPageRegion.add(newLinkInfo);
            }
        }

        // Fills scaledRect right away so taps work before the first scaling change.
        updateHyperLinks();
    }

    private void updateHyperLinks() {

        if (_hyperLinksInSubPageRegion == null || _hyperLinksInSubPageRegion.isEmpty()) {
            return;
        }

        for (int i = 0; i < _hyperLinksInSubPageRegion.size(); i++) {
            LinkInfo hyperLink = _hyperLinksInSubPageRegion.get(i);
            RectF rect = hyperLink.rect;
            // Example: region-local rect (0,50,50,100) with _scalingFactor 2 gives scaledRect
            // (0,100,100,200).
            RectF outputRect = new RectF(rect.left * _scalingFactor,
                    rect.top * _scalingFactor,
                    rect.right * _scalingFactor,
                    rect.bottom * _scalingFactor);
            hyperLink.scaledRect = outputRect;
        }
    }

    /**
     * Internal method and helper method for debugging. It will draw outline
     * to pdfBitmap based on the list of pdf hyper links scaled rectangles.
     */
    private void outlinePdfHyperlink(RefCountedPdfBitmap pdfBitmap) {
        if (_hyperLinksInSubPageRegion == null || _hyperLinksInSubPageRegion.isEmpty()
                || pdfBitmap == null) {
            return;
        }

        Bitmap bitmap = pdfBitmap.getBitmap();
        // A Canvas over the bitmap writes straight into its pixels; Android requires the bitmap to
        // be mutable for this constructor.
        Canvas canvas = new Canvas(bitmap);
        for (int i = 0; i < _hyperLinksInSubPageRegion.size(); i++) {
            LinkInfo linkInfo = _hyperLinksInSubPageRegion.get(i);
            // Skips links that have not been scaled yet.
            if (linkInfo.scaledRect == null) {
                continue;
            }

            Paint p = new Paint();
            p.setColor(Color.BLUE);
            p.setStrokeWidth(2);
            p.setStyle(Paint.Style.STROKE);

            canvas.drawRect(linkInfo.scaledRect.left, linkInfo.scaledRect.top,
                    linkInfo.scaledRect.right, linkInfo.scaledRect.bottom, p);
        }
    }

    /**
     * Builds a new LinkInfo of the same concrete type carrying the region-local rect and the
     * original target fields; any other subtype is logged and null is returned.
     */
    private LinkInfo copyLinkInfoWithNewRect(LinkInfo linkInfo, RectF outputRect) {
        LinkInfo newLinkInfo = null;

        if (linkInfo instanceof LinkInfoExternal) {
            newLinkInfo = new LinkInfoExternal(outputRect.left,
                    outputRect.top, outputRect.right, outputRect.bottom, ((LinkInfoExternal) linkInfo).url);
        } else if (linkInfo instanceof LinkInfoInternal) {
            newLinkInfo = new LinkInfoInternal(outputRect.left,
                    outputRect.top, outputRect.right, outputRect.bottom, ((LinkInfoInternal) linkInfo).pageNumber);
        } else if (linkInfo instanceof LinkInfoRemote) {
            newLinkInfo = new LinkInfoRemote(outputRect.left,
                    outputRect.top, outputRect.right, outputRect.bottom,
                    ((LinkInfoRemote) linkInfo).fileSpec,
                    ((LinkInfoRemote) linkInfo).pageNumber,
                    ((LinkInfoRemote) linkInfo).newWindow);
        } else {
            DpsLog.e(DpsLogCategory.PDF_HYPER_LINK, "Invalid LinkInfo");
        }

        return newLinkInfo;
    }

    private final OnGestureListener.SimpleOnGestureListener _gestureListener = new OnGestureListener.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (_hyperLinksInSubPageRegion == null || _hyperLinksInSubPageRegion.isEmpty()) {
                return false;
            }

            boolean consumed = false;
            // getRawX/getRawY are screen coordinates; subtracting the view's screen position puts
            // the tap in the same view-local space as scaledRect. Example: raw (300,500) with the
            // view at (100,200) gives (200,300).
            int[] location = new int[2];
            getLocationOnScreen(location);
            PointF pdfPan = new PointF();
            pdfPan.x = e.getRawX() - location[0];
            pdfPan.y = e.getRawY() - location[1];

            // The loop does not stop at the first hit, so overlapping links each fire for one tap.
            for (int i = 0; i < _hyperLinksInSubPageRegion.size(); i++) {
                LinkInfo hyperLink = _hyperLinksInSubPageRegion.get(i);
                RectF tempRect = hyperLink.scaledRect;

                if (tempRect != null && tempRect.contains(pdfPan.x, pdfPan.y)) {
                    if (hyperLink instanceof LinkInfoExternal) {
                        DpsLog.v(DpsLogCategory.PDF_HYPER_LINK,
                                "ExternalHyperlink: %s is tapped.",
                                ((LinkInfoExternal)hyperLink).url);
                        Uri uri = Uri.parse(((LinkInfoExternal)hyperLink).url);
                        // External links go to the navigation controller as a parsed URI.
                        _context.getNavigationController().handleUri(null, uri, true);
                        consumed = true;
                    } else if (hyperLink instanceof LinkInfoInternal) {
                        DpsLog.v(DpsLogCategory.PDF_HYPER_LINK,
                                "InternalHyperlink: %d is tapped.",
                                ((LinkInfoInternal)hyperLink).pageNumber);
                        String uriString = "navto://relative/current#" + Integer.toString(((LinkInfoInternal)hyperLink).pageNumber);
                        _context.getNavigationController().handleNavToUri(Uri.parse(uriString));
                        consumed = true;
                    } else if (hyperLink instanceof LinkInfoRemote) {
                        // Remote links are only logged and leave consumed unchanged, so a tap on
                        // one alone returns false.
                        DpsLog.v(DpsLogCategory.PDF_HYPER_LINK,
                                "RemoteHyperlink: %s %d is tapped.",
                                ((LinkInfoRemote)hyperLink).fileSpec, ((LinkInfoRemote)hyperLink).pageNumber);
                    } else {
                        DpsLog.e(DpsLogCategory.PDF_HYPER_LINK, "Unknown Hyperlink is tapped: %s", hyperLink.toString());
                    }
                }
            }

            // True when at least one external or internal link was hit.
            return consumed;
        }
    };
}

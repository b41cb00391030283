package com.cynovia.sitibv.dpp.russianews.content;

import android.graphics.Rect;

import com.google.common.util.concurrent.ListenableFutureTask;
import com.adobe.mupdf.LinkInfo;
import com.adobe.mupdf.LinkInfoExternal;
import com.adobe.mupdf.LinkInfoInternal;
import com.adobe.mupdf.LinkInfoRemote;
import com.cynovia.sitibv.dpp.russianews.articlemodel.Dimension;
import com.cynovia.sitibv.dpp.russianews.articlemodel.HorizontalJustification;
import com.cynovia.sitibv.dpp.russianews.articlemodel.PdfAsset;
import com.cynovia.sitibv.dpp.russianews.articlemodel.ScalingBehavior;
import com.cynovia.sitibv.dpp.russianews.articlemodel.VerticalJustification;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.image.BitmapFactory;
import com.cynovia.sitibv.dpp.russianews.image.RefCountedBitmap;
import com.cynovia.sitibv.dpp.russianews.image.RefCountedPdfBitmap;
import com.cynovia.sitibv.dpp.russianews.model.Article;
import com.cynovia.sitibv.dpp.russianews.pdf.PdfDocument;
import com.cynovia.sitibv.dpp.russianews.pdf.PdfManager;
import com.cynovia.sitibv.dpp.russianews.pdf.PdfPageBitmapRequest;
import com.cynovia.sitibv.dpp.russianews.utils.FileUtils;
import com.cynovia.sitibv.dpp.russianews.utils.PdfUtils;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.PrioritizedTaskScheduler;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Renders one page of a PDF asset, or a region of it, through the PDF library of the PdfManager,
 * and fills the asset's hyperlinks from the page's links on the first render.
 *
 * <p>Scales are in bitmap pixels per declared asset unit. A tile renderer draws its sub-page
 * region: whole at the anchor scale, or, when viewport scalable, only the part under the viewport
 * (given in the view's pixels) at the current scale. A renderer that has been given a window size
 * draws an overlay: the page placed in the window by the scaling behavior and justification.
 */
public class PdfAssetRenderer extends AbstractRenderer {

    /**
     * The PDF library renders one page at a time, so all renderers take turns.
     */
    private static final Object RENDER_LOCK = new Object();

    private final Article _article;
    private final PdfAsset _asset;
    private final PdfManager _pdfManager;
    private final boolean _isViewportScalable;
    private final Rect _subPageRegion;
    private final BitmapFactory _bitmapFactory;
    private final FileUtils _fileUtils;

    private PdfDocument _pdfDocument = null;
    private Dimension _declaredSize = null;
    private Dimension _windowSize = null;
    private float _anchorScalingFactor = 1.0f;
    private float _scalingFactor = 1.0f;
    private ScalingBehavior _scalingBehavior = ScalingBehavior.ISOMORPHIC;
    private HorizontalJustification _horizontalJustification = HorizontalJustification.CENTER;
    private VerticalJustification _verticalJustification = VerticalJustification.CENTER;
    private final Rect _viewport = new Rect();

    /**
     * @param subPageRegion the part of the page to render, in declared asset units; null for the
     *                      whole page
     * @param threadUtils   not needed by this renderer
     */
    public PdfAssetRenderer(Article article, PdfAsset asset,
                            PrioritizedTaskScheduler<LoadPriority, ListenableFutureTask<?>> taskScheduler,
                            PdfManager pdfManager, boolean isViewportScalable, Rect subPageRegion,
                            ThreadUtils threadUtils, BitmapFactory bitmapFactory, FileUtils fileUtils) {
        super(taskScheduler);
        _article = article;
        _asset = asset;
        _pdfManager = pdfManager;
        _isViewportScalable = isViewportScalable;
        _subPageRegion = subPageRegion;
        _bitmapFactory = bitmapFactory;
        _fileUtils = fileUtils;
    }

    /**
     * The rendered region in declared asset units: the sub-page region, or the whole page.
     */
    public Rect getSubPageRegion() {
        return _subPageRegion != null ? _subPageRegion
                : new Rect(0, 0, _asset.size.width, _asset.size.height);
    }

    @Override
    public RefCountedBitmap render() throws InterruptedException {
        // The settings are read once, so a change during the render applies to the next one.
        final Dimension declaredSize;
        final Dimension windowSize;
        final float scale;
        final float anchorScale;
        final Rect viewport;
        final ScalingBehavior scalingBehavior;
        final HorizontalJustification horizontalJustification;
        final VerticalJustification verticalJustification;
        synchronized (this) {
            declaredSize = _declaredSize != null && _declaredSize.isValid() ? _declaredSize : _asset.size;
            windowSize = _windowSize;
            scale = _isViewportScalable ? _scalingFactor : _anchorScalingFactor;
            anchorScale = _anchorScalingFactor;
            viewport = new Rect(_viewport);
            scalingBehavior = _scalingBehavior;
            horizontalJustification = _horizontalJustification;
            verticalJustification = _verticalJustification;
        }

        if (declaredSize == null || !declaredSize.isValid() || scale <= 0) {
            DpsLog.w(DpsLogCategory.PDF, "Nothing to render for %s: size %s, scale %f", _asset.uri, declaredSize, scale);
            return null;
        }

        final PdfPageBitmapRequest request = new PdfPageBitmapRequest();
        request.filePath = _fileUtils.normalizeUnicodeInFilePath(_asset.uri.getPath());
        request.pageNum = _asset.pageIndex;
        request.scalingBehavior = scalingBehavior;
        request.horizontalJustification = horizontalJustification;
        request.verticalJustification = verticalJustification;
        request.viewportRect = viewport;
        request.windowSize = windowSize;
        final Rect drawRect;

        if (windowSize != null) {
            // Overlay: the page keeps the rect the overlay view computes for it. The page is drawn
            // at that rect's size, so a stretched (anisomorphic) page comes out stretched.
            request.isOverlay = true;
            final Rect pageRect = PdfUtils.calculateOverlayRect(windowSize, declaredSize, scalingBehavior, scale,
                    verticalJustification, horizontalJustification);
            if (pageRect == null || pageRect.isEmpty()) {
                return null;
            }
            final Rect visible = new Rect(pageRect);
            if (_isViewportScalable && !visible.intersect(viewport)) {
                return null;
            }
            request.declaredSize = new Dimension(pageRect.width(), pageRect.height());
            request.zoomLevel = 1.0;
            request.srcRect = new Rect(visible);
            request.srcRect.offset(-pageRect.left, -pageRect.top);
            drawRect = visible;
        } else {
            final Rect region = getSubPageRegion();
            float zoom = scale;
            if (!_isViewportScalable) {
                // A whole region is drawn stretched to its view, so it need not exceed the largest
                // bitmap the app makes.
                final int longestSide = Math.max(region.width(), region.height());
                if (longestSide * zoom > BitmapFactory.MAX_BITMAP_SIZE) {
                    zoom = (float) BitmapFactory.MAX_BITMAP_SIZE / longestSide;
                }
            }
            final Rect scaledRegion = new Rect(Math.round(region.left * zoom), Math.round(region.top * zoom),
                    Math.round(region.right * zoom), Math.round(region.bottom * zoom));
            final Rect src = new Rect(scaledRegion);
            if (_isViewportScalable) {
                // The viewport is relative to the region's top left.
                src.set(viewport);
                src.offset(scaledRegion.left, scaledRegion.top);
                if (!src.intersect(scaledRegion)) {
                    return null;
                }
            }
            if (src.isEmpty()) {
                return null;
            }
            request.declaredSize = declaredSize;
            request.zoomLevel = zoom;
            request.anchorZoomLevel = anchorScale;
            request.srcRect = src;
            drawRect = new Rect(src);
            drawRect.offset(-scaledRegion.left, -scaledRegion.top);
        }
        request.drawRect = drawRect;

        RefCountedPdfBitmap bitmap = null;
        synchronized (RENDER_LOCK) {
            final PdfDocument document = openDocument(request.filePath);
            if (document == null || !document.isOpened()) {
                DpsLog.e(DpsLogCategory.PDF, "Cannot open %s for article %s", request.filePath, _article != null ? _article.getId() : null);
                return null;
            }
            if (_asset.hyperLinks == null) {
                _asset.hyperLinks = knownLinks(document.getPageLinks(_asset.pageIndex));
            }
            final RefCountedBitmap page = document.getPageBitmapSync(request);
            if (page != null) {
                // Views of PDF content expect a PDF bitmap, which carries the crop box.
                bitmap = _bitmapFactory.copyAndCreateRefCountedPdfBitmap(page.getBitmap());
                page.release();
            }
        }

        if (bitmap != null) {
            bitmap.setDrawRect(drawRect);
            bitmap.setViewport(viewport);
            bitmap.setScalingFactor(scale);
            bitmap.setCropBox(new Rect(0, 0, declaredSize.width, declaredSize.height));
        }
        if (Thread.interrupted()) {
            if (bitmap != null) {
                bitmap.release();
            }
            throw new InterruptedException("PDF render cancelled");
        }
        return bitmap;
    }

    /**
     * Keeps the link kinds that the views can act on, dropping null entries; a page without links
     * gives an empty array.
     */
    private static LinkInfo[] knownLinks(LinkInfo[] pageLinks) {
        final List<LinkInfo> links = new ArrayList<LinkInfo>();
        if (pageLinks != null) {
            for (LinkInfo link : pageLinks) {
                if (link instanceof LinkInfoExternal || link instanceof LinkInfoInternal || link instanceof LinkInfoRemote) {
                    links.add(link);
                }
            }
        }
        return links.toArray(new LinkInfo[links.size()]);
    }

    /**
     * Called under RENDER_LOCK. Opens the document on first use and keeps one reference to it
     * until unload.
     */
    private PdfDocument openDocument(String filePath) {
        synchronized (this) {
            if (_pdfDocument == null) {
                _pdfDocument = _pdfManager.getPdfLibrary().newPdfDocument(filePath);
            }
            return _pdfDocument;
        }
    }

    /**
     * Gives the document reference back to the library, which closes the document once nothing
     * else holds it.
     */
    @Override
    public void unload() {
        final PdfDocument document;
        synchronized (this) {
            document = _pdfDocument;
            _pdfDocument = null;
        }
        if (document != null) {
            _pdfManager.getPdfLibrary().releasePdfDocument(document);
        }
    }

    @Override
    public boolean isViewportScalable() {
        return _isViewportScalable;
    }

    @Override
    public synchronized void setScalingFactor(float anchorScalingFactor, float scalingFactor) {
        _anchorScalingFactor = anchorScalingFactor;
        _scalingFactor = scalingFactor;
    }

    @Override
    public synchronized void setContentDeclaredSize(Dimension contentSize) {
        _declaredSize = contentSize;
    }

    @Override
    public synchronized void setWindowSize(Dimension windowSize) {
        _windowSize = windowSize;
    }

    @Override
    public synchronized void setScalingBehavior(ScalingBehavior scalingBehavior) {
        _scalingBehavior = scalingBehavior;
    }

    @Override
    public synchronized void setHorizontalJustification(HorizontalJustification justification) {
        _horizontalJustification = justification;
    }

    @Override
    public synchronized void setVerticalJustification(VerticalJustification justification) {
        _verticalJustification = justification;
    }

    @Override
    public synchronized Rect getViewport() {
        return _viewport;
    }

    @Override
    public synchronized void setViewport(Rect viewport) {
        if (viewport != null) {
            _viewport.set(viewport);
        } else {
            _viewport.setEmpty();
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + ", uri:" + _asset.uri + ", scalable:" + _isViewportScalable;
    }
}

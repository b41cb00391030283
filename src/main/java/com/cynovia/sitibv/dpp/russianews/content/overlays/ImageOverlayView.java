/*
 * Draws one image overlay, raster or PDF, on top of AssetView's loading and rendering. When asset
 * scaling is requested, the constructor leaves its own rectangles null and every size change and
 * draw goes to AssetView. Otherwise the constructor gives the renderer the overlay's scaling
 * behavior, its justification, the asset's declared size and the overlay size. onSizeChanged then
 * keeps the screen rectangle and the renderer window in step with the view. onDraw calls
 * updateRects to place the bitmap, fills the margins with the overlay background color, and draws
 * the bitmap or a plain fill.
 */
package com.cynovia.sitibv.dpp.russianews.content.overlays;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;

import com.cynovia.sitibv.dpp.russianews.articlemodel.Asset;
import com.cynovia.sitibv.dpp.russianews.articlemodel.Dimension;
import com.cynovia.sitibv.dpp.russianews.articlemodel.ImageOverlay;
import com.cynovia.sitibv.dpp.russianews.articlemodel.PdfAsset;
import com.cynovia.sitibv.dpp.russianews.articlemodel.RasterAsset;
import com.cynovia.sitibv.dpp.russianews.articlemodel.ScalingBehavior;
import com.cynovia.sitibv.dpp.russianews.collectionview.CollectionContext;
import com.cynovia.sitibv.dpp.russianews.content.AbstractRenderer;
import com.cynovia.sitibv.dpp.russianews.content.AssetView;
import com.cynovia.sitibv.dpp.russianews.content.LoadPriority;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.image.RefCountedPdfBitmap;
import com.cynovia.sitibv.dpp.russianews.model.Article;
import com.cynovia.sitibv.dpp.russianews.signal.SignalFactory;
import com.cynovia.sitibv.dpp.russianews.utils.PdfUtils;

public class ImageOverlayView extends AssetView implements IOverlayView
{
    private final Article _article;
    private final ImageOverlay _overlay;
    /**
     * Current view size with its origin at zero; it starts as the overlay bounds size and
     * onSizeChanged resets it.
     */
    private final Rect _screenRect;
    /**
     * Source size of the asset; updateRects replaces it with a PDF bitmap's non-empty crop box,
     * and later draws keep the last one set.
     */
    private final Rect _cropBox;
    /**
     * Where the scaled content sits inside the view, rebuilt by each updateRects call; the area
     * outside it is painted with the background color.
     */
    private final Rect _overlayRect;
    private final Background _background = new Background();
    /**
     * Fixed at construction; updateRects compares this with the overlay dimensions to decide
     * whether edges are snapped.
     */
    private final Dimension _assetDimensions;
    private final Dimension _overlayDimensions;
    /**
     * When true, the rectangles and dimensions above stay null and only the AssetView paths run.
     */
    private final boolean _useAssetScaling;


    /**
     * Constructor for the image overlay view with all the parameters.
     * Unless asset scaling is used, the rendering of this view simulates the one done by the AssetView.
     */
    public ImageOverlayView(CollectionContext collectionContext, Article article, ImageOverlay overlay, Asset asset, AbstractRenderer renderer,
            LoadPriority.ContentType priority, float anchorScalingFactor, SignalFactory signalFactory, boolean useAssetScaling)
    {

        // Passes 1.0F as the extra scale argument; article and overlay are checked only after
        // AssetView has been built with the asset.
        super(collectionContext, asset, renderer, priority, anchorScalingFactor, 1.0F, signalFactory);

        if (article == null)
        {
            throw new IllegalArgumentException("Article is null");
        }
        if (overlay == null)
        {
            throw new IllegalArgumentException("Overlay is null");
        }

        _article = article;
        _overlay = overlay;

        _useAssetScaling = useAssetScaling;
        if (_useAssetScaling)
        {
            //these are unused when the asset scaling of AssetView is used
            _screenRect = null;
            _cropBox = null;
            _overlayRect = null;
            _overlayDimensions = null;
            _assetDimensions = null;
        }
        else
        {
            _screenRect = new Rect();
            _cropBox = new Rect();
            _overlayRect = new Rect();

            _screenRect.set(0, 0, _overlay.bounds.width(), _overlay.bounds.height()); //_screenRect is used to maintain overlay size
            _overlayDimensions = new Dimension(_overlay.bounds.width(), _overlay.bounds.height());

            // For a raster asset the source size comes from the overlay's asset description rather
            // than from _asset, and a missing size there stops construction.
            if (_asset instanceof RasterAsset)
            {
                if (overlay.asset.size == null)
                    throw new IllegalArgumentException("pdfAsset size is null");
                _cropBox.set(0, 0, overlay.asset.size.width, overlay.asset.size.height); //_cropBox is used to maintain _asset original dimension
                _assetDimensions = new Dimension(overlay.asset.size.width, overlay.asset.size.height);
            }
            else
            {
                // Any other asset type takes its source size from _asset itself.
                _cropBox.set(0, 0, _asset.size.width, _asset.size.height);
                _assetDimensions = new Dimension(_asset.size.width, _asset.size.height);
            }
            // Example: a 400x300 overlay over an 800x400 asset gives min(0.5, 0.75) = 0.5, so the
            // whole asset fits inside the overlay; with NONE the inherited adjuster is not
            // assigned here.
            if (_overlay.scalingBehavior != ScalingBehavior.NONE)
            {
                // this works for isomorphic and letter boxing scaling
                _scalingFactorAdjuster = Math.min((float) _overlayDimensions.width / _assetDimensions.width,
                        (float) _overlayDimensions.height / _assetDimensions.height);
            }

            // The renderer gets the same scaling behavior, justification and sizes that
            // updateRects later passes to PdfUtils.calculateOverlayRect.
            _renderer.setScalingBehavior(_overlay.scalingBehavior);
            _renderer.setContentDeclaredSize(_assetDimensions);
            _renderer.setWindowSize(_overlayDimensions);
            _renderer.setHorizontalJustification(_overlay.horizontalJustification);
            _renderer.setVerticalJustification(_overlay.verticalJustification);
        }
    }


    @Override
    public ImageOverlay getData()
    {
        return _overlay;
    }


    @Override
    public Article getArticle()
    {
        return _article;
    }


    @Override
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight)
    {
        // With asset scaling AssetView handles layout; otherwise only the screen rectangle and the
        // renderer window change, and AssetView's own size handling is not called.
        if (_useAssetScaling)
        {
            super.onSizeChanged(width, height, oldWidth, oldHeight);
        }
        else
        {
            _screenRect.set(0, 0, width, height);
            _renderer.setWindowSize(new Dimension(width, height));
            DpsLog.v(DpsLogCategory.PDF, "ImageOverlayView.onSizeChanged(overlay=%b) _screenRect(%d, %d, %d, %d)", true,
                    _screenRect.left, _screenRect.top, _screenRect.right, _screenRect.bottom);
        }
    }


    @Override
    public void onDraw(Canvas c)
    {
        if (_useAssetScaling)
        {
            super.onDraw(c);
        }
        else
        {
            //region ============ ANDROID PATCH ============
            if (_postedBitmap != null)
            {
                // A bitmap posted by the renderer replaces the one being drawn; the old one is
                // released before the field is overwritten, because after that no reference to it
                // remains here.
                if (_canvasBitmap != null)
                {
                    _canvasBitmap.release();
                    _canvasBitmap = null;
                }

                _canvasBitmap = _postedBitmap;
                _postedBitmap = null;
            }

            // On a scalable viewport the bitmap is drawn only when it exists, has a non-empty draw
            // rectangle, the current scale differs from the anchor scale and the bitmap was
            // rendered at the current scale; in every other case only a transparent fill is drawn.
            if (_renderer.isViewportScalable())
            {
                /* the logic is simulating AssetView's rendering
                 * but if the scale changed, it means user interaction is in progress and the bitmap will change
                 * so we clipped off those changing area.
                 */
                if (_canvasBitmap == null || _canvasBitmap.getDrawRect() == null || _canvasBitmap.getDrawRect().isEmpty()
                        || _scalingFactor == _anchorScalingFactor || _canvasBitmap.getScalingFactor() != _scalingFactor)
                    c.drawColor(Color.TRANSPARENT);
                else
                {
                    updateRects(_canvasBitmap.getDrawRect());
                    c.drawBitmap(_canvasBitmap.getBitmap(), null, _canvasBitmapRect, null);
                }
            }
            //endregion
            else
            {
                // On a fixed viewport the bitmap's own draw rectangle is preferred, and
                // AssetView's current viewport is used until a bitmap exists.
                Rect viewport;
                if (_canvasBitmap == null)
                    viewport = _currentViewport;
                else
                    //back to super logic
                    viewport = _canvasBitmap.getDrawRect();

                updateRects(viewport);

                //region ============ LETTER BOXING ============
                paintBackgroundColor(c, _overlayRect, _overlay.backgroundColor);
                //endregion

                //region ============ MATCH APPEARANCE BETWEEN EMPTY RASTER & EMPTY PDF ============
                if (_canvasBitmap == null || _canvasBitmap.getBitmap() == null)
                    c.clipRect(_canvasBitmapRect, Region.Op.INTERSECT);
                //endregion

                //region ============ DRAW OVERLAY ============
                if (_canvasBitmap == null || _canvasBitmap.getBitmap() == null)
                    c.drawColor(_overlay.pdfBackgroundColor);
                else
                    c.drawBitmap(_canvasBitmap.getBitmap(), null, _canvasBitmapRect, null);
                //endregion
            }
        }
    }


    /**
     * Covers everything outside overlayRect with four strips that do not overlap: above and bottom
     * span the full canvas width, while left and right fill only the rows between overlayRect's
     * top and bottom. Example: a 400x300 canvas with overlayRect (50,0,350,300) gives empty above
     * and bottom strips, left (0,0,50,300) and right (350,0,400,300); empty strips are skipped.
     */
    private void paintBackgroundColor(Canvas c, Rect overlayRect, int backgroundColor)
    {
        _background.above.set(0, 0, c.getWidth(), overlayRect.top);
        _background.bottom.set(0, overlayRect.bottom, c.getWidth(), c.getHeight());
        _background.left.set(0, overlayRect.top, overlayRect.left, overlayRect.bottom);
        _background.right.set(overlayRect.right, overlayRect.top, c.getWidth(), overlayRect.bottom);

        _background.paint.setColor(backgroundColor);

        //fill the areas around the overlay rect
        if (!_background.above.isEmpty())
            c.drawRect(_background.above, _background.paint);

        if (!_background.left.isEmpty())
            c.drawRect(_background.left, _background.paint);

        if (!_background.right.isEmpty())
            c.drawRect(_background.right, _background.paint);

        if (!_background.bottom.isEmpty())
            c.drawRect(_background.bottom, _background.paint);
    }


    /**
     * Computes _overlayRect and the inherited _canvasBitmapRect for the next draw from the screen
     * size, crop size, scaling behavior, current scaling factor and justification, then moves the
     * bitmap rectangle so it never starts before bitmapRect's origin.
     */
    private void updateRects(Rect bitmapRect)
    {
        //use the crop box of the PDF bitmap if available
        Rect cropBox = null;
        // Only a PDF bitmap that holds pixels can supply a crop box; an empty or missing one is
        // ignored, so _cropBox keeps its previous size.
        if (_canvasBitmap instanceof RefCountedPdfBitmap && _canvasBitmap.getBitmap() != null)
            cropBox = ((RefCountedPdfBitmap) _canvasBitmap).getCropBox();

        if (cropBox != null && !cropBox.isEmpty())
            _cropBox.set(cropBox);

        _overlayRect.set(PdfUtils.calculateOverlayRect(new Dimension(_screenRect.width(), _screenRect.height()),
                new Dimension(_cropBox.width(), _cropBox.height()), _overlay.scalingBehavior, _scalingFactor,
                _overlay.verticalJustification, _overlay.horizontalJustification));

        int tx = _overlayRect.left;
        int ty = _overlayRect.top;

        //don't draw before the origin of the given rect
        if (bitmapRect != null && !bitmapRect.isEmpty())
        {
            // Example: an overlay origin of (20,0) with bitmapRect starting at (0,40) gives an
            // offset of (20,40).
            tx = Math.max(tx, (bitmapRect.left));
            ty = Math.max(ty, (bitmapRect.top));
        }

        // A PDF bitmap on a scalable viewport keeps its own pixel size; in all other cases the
        // bitmap is stretched to the overlay rectangle's size.
        if (_asset instanceof PdfAsset && _renderer.isViewportScalable() && _canvasBitmap != null && _canvasBitmap.getBitmap() != null)
        {
            _canvasBitmapRect.set(tx, ty, _canvasBitmap.getBitmap().getWidth() + tx, _canvasBitmap.getBitmap().getHeight() + ty);
        }
        else
        {
            _canvasBitmapRect.set(tx, ty, _overlayRect.width() + tx, _overlayRect.height() + ty);
        }

        //snap the final offset to the screen rect
        if (_overlay.scalingBehavior == ScalingBehavior.ISOMORPHIC && _overlayDimensions.equals(_assetDimensions))
        {
            //verify if it is really isomorphic?
            //check the difference of both sides (can be +/-1 for iso scaled pdf)
            //in theory, the render may produce (+/-2) difference, during overlay view scaling
            if ((Math.abs((_assetDimensions.width - _cropBox.width())) < 3 && Math.abs((_assetDimensions.height - _cropBox.height())) < 3))
            {
                //set bitmap rect to the screen size
                _canvasBitmapRect.left = Math.abs((_canvasBitmapRect.left - _screenRect.left)) < 3 ? _screenRect.left : _canvasBitmapRect.left;
                // Each edge within 2 pixels of the matching screen edge is snapped to it; example:
                // a right edge of 399 on a 400-wide screen becomes 400, while 396 stays.
                _canvasBitmapRect.top = Math.abs((_canvasBitmapRect.top - _screenRect.top)) < 3 ? _screenRect.top : _canvasBitmapRect.top;
                _canvasBitmapRect.right = Math.abs((_canvasBitmapRect.right - _screenRect.right)) < 3
                        ? _screenRect.right
                        : _canvasBitmapRect.right;
                _canvasBitmapRect.bottom = Math.abs((_canvasBitmapRect.bottom - _screenRect.bottom)) < 3
                        ? _screenRect.bottom
                        : _canvasBitmapRect.bottom;
                //set overlay rect to the screen size as well
                _overlayRect.set(_canvasBitmapRect);
            }
        }
    }

    /**
     * Scratch rectangles and paint kept for the life of the view, so paintBackgroundColor
     * allocates nothing per draw.
     */
    private class Background
    {
        public final Rect above = new Rect();
        public final Rect bottom = new Rect();
        public final Rect left = new Rect();
        public final Rect right = new Rect();
        public final Paint paint = new Paint();
    }
}

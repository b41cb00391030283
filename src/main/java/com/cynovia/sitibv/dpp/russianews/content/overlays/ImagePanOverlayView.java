/*
 * Shows a large raster or PDF asset inside a fixed overlay area, which the reader can pan and zoom
 * after unlocking it. The constructor injects its factories and builds the content view. It places
 * that view at full asset size in a ScrollView2D, derives the scale limits and initial scroll
 * offset from the overlay bounds and initial viewport, and starts locked. A single tap on the
 * hidden content unlocks scrolling and scaling. A double tap or loss of focus locks it again at
 * the initial scale and position, and lifecycle events are forwarded to the content view.
 */
package com.cynovia.sitibv.dpp.russianews.content.overlays;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.articlemodel.ImagePanOverlay;
import com.cynovia.sitibv.dpp.russianews.articlemodel.Overlay;
import com.cynovia.sitibv.dpp.russianews.articlemodel.PdfAsset;
import com.cynovia.sitibv.dpp.russianews.articlemodel.RasterAsset;
import com.cynovia.sitibv.dpp.russianews.collectionview.CollectionContext;
import com.cynovia.sitibv.dpp.russianews.collectionview.controller.ArticleViewUtils;
import com.cynovia.sitibv.dpp.russianews.collectionview.controller.WindowLocation;
import com.cynovia.sitibv.dpp.russianews.content.AssetView;
import com.cynovia.sitibv.dpp.russianews.content.CrossfadeView;
import com.cynovia.sitibv.dpp.russianews.content.IContent;
import com.cynovia.sitibv.dpp.russianews.content.LoadPriority;
import com.cynovia.sitibv.dpp.russianews.content.RendererFactory;
import com.cynovia.sitibv.dpp.russianews.content.ScrollView2D;
import com.cynovia.sitibv.dpp.russianews.content.delegates.ContentLifecycleDelegate;
import com.cynovia.sitibv.dpp.russianews.content.delegates.IContentLifecycle;
import com.cynovia.sitibv.dpp.russianews.model.Article;
import com.cynovia.sitibv.dpp.russianews.signal.SignalFactory;
import com.cynovia.sitibv.dpp.russianews.utils.factories.ViewFactory;

import javax.inject.Inject;

public class ImagePanOverlayView implements IOverlayView
{
    @Inject
    RendererFactory _rendererFactory;
    @Inject
    ViewFactory _viewFactory;
    @Inject
    ArticleViewUtils _articleViewUtils;

    private final Article _article;
    private final ImagePanOverlay _overlay;
    private final ScrollView2D _scrollView;
    private final IContent _contentView;
    private final ContentLifecycleDelegate _lifecycleDelegate;
    /**
     * Scroll offset that setOverlayEnabled(false) returns to each time the overlay is locked.
     */
    private final int _initialScrollX;
    private final int _initialScrollY;
    /**
     * False when the asset cannot be shown below full size; unlocking then still leaves scaling
     * off.
     */
    private final boolean _scalingEnabled;


    public ImagePanOverlayView(CollectionContext collectionContext, final Article article, ImagePanOverlay overlay, float anchorScalingFactor,
            SignalFactory signalFactory)
    {

        if ((collectionContext == null) || (article == null) || (overlay == null))
        {
            throw new IllegalArgumentException("Context, article, and overlay must not be null");
        }

        // Must run before the factories are used below, because until then the injected fields are
        // null.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        _article = article;
        _overlay = overlay;

        Rect initialViewport = _overlay.initialViewport;
        // Without an initial viewport the whole asset is the starting view.
        if (_overlay.initialViewport == null)
        {
            initialViewport = new Rect(0, 0, _overlay.asset.size.width, _overlay.asset.size.height);
        }

        if (_overlay.asset instanceof RasterAsset)
        {
            AssetView contentView = new AssetView(collectionContext, _overlay.asset, _rendererFactory.rendererForAsset(
                    article, _overlay.asset), LoadPriority.ContentType.OVERLAY, anchorScalingFactor, 1.0F, signalFactory);

            _contentView = contentView;
        }
        else if (_overlay.asset instanceof PdfAsset)
        {
            // A PDF gets two views of the same asset, one with the normal renderer and one with a
            // renderer built with the viewport flag set; they are combined in a CrossfadeView with
            // 200 as its last argument.
            AssetView foreground = new AssetView(collectionContext, _overlay.asset, _rendererFactory.rendererForAsset(article, _overlay.asset),
                    LoadPriority.ContentType.OVERLAY, anchorScalingFactor, 1.0F, signalFactory);
            AssetView viewport = new AssetView(collectionContext, _overlay.asset, _rendererFactory.rendererForPdfAsset(article,
                    (PdfAsset) _overlay.asset, true, null), LoadPriority.ContentType.OVERLAY_VIEWPORT, anchorScalingFactor,
                    1.0F, signalFactory);

            _contentView = new CrossfadeView(collectionContext.getActivity(), LoadPriority.ContentType.OVERLAY, null, foreground, viewport,
                    signalFactory, 200);
        }
        else
        {
            throw new IllegalArgumentException("Unhandled asset type " + _overlay.asset);
        }

        // Runs the base overlay handling first and then forwards in-view, near, far, outside and
        // exit-far to the content view's delegate; focus is not forwarded, and losing focus locks
        // the overlay.
        _lifecycleDelegate = new OverlayLifecycleDelegate(this, null, signalFactory)
        {
            @Override
            public void onInView()
            {
                super.onInView();
                _contentView.getLifecycleDelegate().onInView();
            }


            @Override
            public void onNear(int index, WindowLocation location)
            {
                super.onNear(index, location);
                _contentView.getLifecycleDelegate().onNear(index, location);
            }


            @Override
            public void onFar(int index, WindowLocation location)
            {
                super.onFar(index, location);
                _contentView.getLifecycleDelegate().onFar(index, location);
            }


            @Override
            public void onOutside()
            {
                super.onOutside();
                _contentView.getLifecycleDelegate().onOutside();
            }


            @Override
            public void onExitFar()
            {
                super.onExitFar();
                _contentView.getLifecycleDelegate().onExitFar();
            }


            @Override
            public void onFocus()
            {
                super.onFocus();
            }


            @Override
            public void onUnfocus()
            {
                super.onUnfocus();
                setOverlayEnabled(false);
            }


            @Override
            public IContentLifecycle.ReadyState getReadyState()
            {
                // Reports full readiness however far the content has loaded.
                return IContentLifecycle.ReadyState.FULL;
            }
        };

        _scrollView = _viewFactory.createScrollView(collectionContext.getActivity());
        _scrollView.setContentDescription(_overlay.contentDescriptionForAutomation);

        float width = (float) _overlay.bounds.width();
        float height = (float) _overlay.bounds.height();

        // Asset-to-bounds ratios, for example 4 and 3 for a 1600x900 asset in 400x300 bounds,
        // passed with the bounds to setDimensionsOfScrollableContent.
        float maxScaleX = (float) _overlay.asset.size.width / width;
        float maxScaleY = (float) _overlay.asset.size.height / height;

        _scrollView.setDimensionsOfScrollableContent(ScrollView2D.SnappingType.NONE, _overlay.bounds.width(), maxScaleX,
                _overlay.bounds.height(), maxScaleY, false);

        float maxScale = 1.0f;
        // The larger bounds-to-asset ratio, capped at 1, so at minimum scale the asset still
        // covers the bounds in both directions; example: 400x300 bounds and a 1600x900 asset give
        // max(0.25, 0.333) = 0.333, showing 533x300.
        float minScale = Math.min(Math.max(width / _overlay.asset.size.width, height / _overlay.asset.size.height), maxScale);

        // Scale at which the initial viewport fills the bounds, clamped to the limits; example: an
        // 800x600 viewport in 400x300 bounds gives 0.5, and a viewport of the whole asset gives
        // 0.333 as above.
        float initialScale = Math.max(width / initialViewport.width(), height / initialViewport.height());
        initialScale = Math.max(initialScale, minScale);
        initialScale = Math.min(initialScale, maxScale);

        // The content is laid out at the asset's full pixel size, which the limits above treat as
        // scale 1.
        _scrollView.addView(_contentView.getView(), 0, new RelativeLayout.LayoutParams(_overlay.asset.size.width,
                _overlay.asset.size.height));

        // Scaling is on only when minScale is below 1, which requires the asset to be larger than
        // the bounds in both width and height.
        _scalingEnabled = minScale != maxScale;

        _scrollView.setScalingEnabled(_scalingEnabled);

        boolean relativeToContent = true;
        _scrollView.setScalingLimits(minScale, maxScale, initialScale, relativeToContent);
        _scrollView.setDoubletapEnabled(false);

        // Shifts the viewport origin by the anchor point times the change in size; example: left
        // 200, anchor x 0.5, width 400 and scale 0.5 give 200 + 0.5 * 400 * -0.5 = 100, and the
        // int cast truncates toward zero.
        _initialScrollX = (int) (initialViewport.left + _overlay.anchorPoint.x * width * (initialScale - 1.0f));
        _initialScrollY = (int) (initialViewport.top + _overlay.anchorPoint.y * height * (initialScale - 1.0f));

        _scrollView.setVerticalScrollBarEnabled(false);
        _scrollView.setHorizontalScrollBarEnabled(false);

        _scrollView.setGestureListener(new ScrollView2D.ScrollView2DGestureListener()
        {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e)
            {
                // Returns true only when this tap unlocked hidden content.
                if (_scrollView.getContentView().getVisibility() == View.INVISIBLE)
                {
                    setOverlayEnabled(true);
                    return true;
                }

                return false;
            }


            @Override
            public boolean onDoubleTap(MotionEvent e)
            {
                // A double tap locks again only while the content is visible.
                if (_scrollView.getContentView().getVisibility() == View.VISIBLE)
                {
                    setOverlayEnabled(false);
                    return true;
                }
                return false;
            }
        });

        // Starts locked, with hidden content at the initial position.
        setOverlayEnabled(false);
    }


    /**
     * Unlocking shows the content and turns on scrolling and, when allowed, scaling. Locking hides
     * the content, turns both off, resets the scale and stops any running animation before jumping
     * to the initial offset, so every unlock starts from the same view.
     */
    private void setOverlayEnabled(boolean enable)
    {
        if (enable)
        {
            _scrollView.getContentView().setVisibility(View.VISIBLE);
            _scrollView.setScrollingEnabled(true);
            _scrollView.setScalingEnabled(_scalingEnabled);
        }
        else
        {
            _scrollView.getContentView().setVisibility(View.INVISIBLE);
            _scrollView.setScrollingEnabled(false);
            _scrollView.setScalingEnabled(false);
            _scrollView.setScaleToDefault();
            _scrollView.finishAnimation();
            _scrollView.scrollToScaledPosition(_initialScrollX, _initialScrollY, false, true);
        }
    }


    @Override
    public View getView()
    {
        return _scrollView;
    }


    @Override
    public Overlay getData()
    {
        return _overlay;
    }


    @Override
    public Article getArticle()
    {
        return _article;
    }


    @Override
    public IContentLifecycle getLifecycleDelegate()
    {
        return _lifecycleDelegate;
    }


    /**
     * Delegates to the content view alone; the scroll view wrapper is not affected.
     */
    @Override
    public boolean setLayerType(int type)
    {
        return _contentView.setLayerType(type);
    }


    /**
     * Only the content view's estimate is returned; the scroll view itself is not counted.
     */
    @Override
    public int getMemoryEstimate(IContentLifecycle.LifecycleState lifecycleState)
    {
        return _contentView.getMemoryEstimate(lifecycleState);
    }
}

package com.cynovia.sitibv.dpp.russianews.collectionview.controller;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.common.base.Strings;
import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.R;
import com.cynovia.sitibv.dpp.russianews.analytics.ArticleEvents;
import com.cynovia.sitibv.dpp.russianews.analytics.CollectionEvents;
import com.cynovia.sitibv.dpp.russianews.articlemodel.Dimension;
import com.cynovia.sitibv.dpp.russianews.collectionview.CollectionContext;
import com.cynovia.sitibv.dpp.russianews.content.ContentFactory;
import com.cynovia.sitibv.dpp.russianews.content.CrossfadeView;
import com.cynovia.sitibv.dpp.russianews.content.IContent;
import com.cynovia.sitibv.dpp.russianews.content.MemoryManager;
import com.cynovia.sitibv.dpp.russianews.content.ScrollView2D;
import com.cynovia.sitibv.dpp.russianews.content.delegates.IContentLifecycle;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.model.Article;
import com.cynovia.sitibv.dpp.russianews.model.ArticleScrollPosition;
import com.cynovia.sitibv.dpp.russianews.model.ContentElement;
import com.cynovia.sitibv.dpp.russianews.model.Tile;
import com.cynovia.sitibv.dpp.russianews.model.joins.CollectionElement;
import com.cynovia.sitibv.dpp.russianews.signal.PropertyChange;
import com.cynovia.sitibv.dpp.russianews.signal.Signal;
import com.cynovia.sitibv.dpp.russianews.signal.SignalFactory;
import com.cynovia.sitibv.dpp.russianews.utils.BitmapUtils;
import com.cynovia.sitibv.dpp.russianews.utils.factories.ViewFactory;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

/**
 * This article content view controller is meant to support a layout scheme of vertical scrolling and fit-width scaling.
 * Each page of content is rendered at a scaled down resolution, scaled to the width of the article viewport.
 */

public class PdfFitWidthArticleContentViewController extends AbstractArticleContentViewController implements
        IContent, ScrollView2D.ScrollListener
{
    // Begin Dagger fields
    @Inject ViewFactory _viewFactory;
    @Inject ContentFactory _contentFactory;
    @Inject MemoryManager _memoryManager;
    @Inject BitmapUtils _bitmapUtils;
    // End Dagger fields

    private final ScrollView2D _scrollView;
    private final CollectionElement _collectionElement;
    private final Article _article;
    private final CollectionEvents _collectionEvents;
    private final ArticleEvents _articleEvents;
    /**
     * Pages keyed by tile index. A page stays here while at least one of its sub-pages is loaded,
     * and removeAndUnloadTile drops it when its count reaches zero.
     */
    private final SparseArray<ContentPage> _loadedContent = new SparseArray<ContentPage>();
    private WindowLocation _windowLocation = null;
    private IContentLifecycle.LifecycleState _lifecycleState = IContentLifecycle.LifecycleState.OUTSIDE;
    /**
     * Viewport height in unscaled article units. It stays 0 until setMaxDimensions runs, and
     * updateDisplay does nothing while it is 0.
     */
    private int _unscaledViewportHeight = 0;
    /**
     * Integer.MAX_VALUE means this article is not near the focus; only 0 counts as focused.
     */
    private int _distanceFromFocusArticle = Integer.MAX_VALUE;
    private WindowSize _windowSize = null;
    private Dimension _maxDimension = null;
    /**
     * Ratio of the max viewport width to the article width. It stays 1 until setMaxDimensions
     * runs.
     */
    private float _anchorScale = 1f;
    private int _unscaledScrollY = 0;
    /**
     * Gap between pages in unscaled units. Tile n is shifted down by n gaps, so every position
     * derived from tile bounds adds gap * tile.index.
     */
    private int _unscaledPageGap = 0;

    // Used to optimize updating display calls to the ScrollView2D.
    private int _firstLoadedIndex = -1;
    private int _lastLoadedIndex = -1;

    private int _firstLoadedSubIndex = -1;
    private int _lastLoadedSubIndex = -1;

    private int _firstVisibleIndex = -1;
    private int _lastVisibleIndex = -1;

    private int _firstVisibleSubIndex = -1;
    private int _lastVisibleSubIndex = -1;

    // Visible content that is still rendering and has the ready handler attached.
    private final Set<IContent> _pendingVisibleContent = new HashSet<IContent>();

    // Track when to set the ready to display flag for this content controller.
    private final Signal.Handler<IContent> _contentReadyHandler = new Signal.Handler<IContent>() {
        @Override
        public void onDispatch(final IContent content) {
            // Only a FULL ready state counts, and a dispatch for content that is not pending is
            // ignored. The flag becomes true only when the last pending visible sub-page is ready;
            // until then false is passed.
            final boolean isContentReady =
                    content.getLifecycleDelegate().getReadyState() == IContentLifecycle.ReadyState.FULL;
            if (isContentReady && _pendingVisibleContent.remove(content)) {
                DpsLog.v(DpsLogCategory.PDF_FIT_WIDTH,
                        "%s: controller has %d visible pdf sub-pages that are rendering. " +
                                "Removed ready handler from content.hashCode:%d",
                        _lifecycleState, _pendingVisibleContent.size(), content.hashCode());
                setReadyToDisplay(_pendingVisibleContent.isEmpty());
            }
        }
    };

    /**
     * Only scrollPosition changes are handled; other properties of the element are ignored.
     */
    private final Signal.Handler<List<PropertyChange<CollectionElement>>> _positionChangedHandler =
            new Signal.Handler<List<PropertyChange<CollectionElement>>>() {
        @Override
        public void onDispatch(final List<PropertyChange<CollectionElement>> changes) {
            for (final PropertyChange<CollectionElement> change : changes) {
                if ("scrollPosition".equals(change.getPropertyName())) {
                    boolean resetContentScale = false;
                    ArticleScrollPosition newScrollPosition = (ArticleScrollPosition) change.getNewValue();

                    // A cleared position is treated as the start of the article.
                    if (newScrollPosition == null) {
                        newScrollPosition = ArticleScrollPosition.BEGINNING;
                    }

                    final ArticleScrollPosition.ScrollPositionOptions options = newScrollPosition.getOptions();
                    switch (options) {
                        // Unknown options are logged and then fall through to NONE, so they still
                        // scroll but don't reset the scale.
                        default:
                            DpsLog.w(DpsLogCategory.PDF_FIT_WIDTH, "Unrecognized ScrollPositionOptions: %s", options);
                        case NONE:
                            break;
                        case FORCE_RESET_SCALE_AND_UPDATE_LIFECYCLE:
                            resetContentScale = true;
                            _memoryManager.onLifecycleWindowsInvalidated();
                            break;
                    }

                    // Precondition: every scrollPosition change carries a ScrollDescriptor as its
                    // origin. Any other origin fails this cast.
                    final NavigationController.ScrollDescriptor desc =
                            (NavigationController.ScrollDescriptor) change.getOrigin();

                    // If we are not the object that triggered the scroll, first instantly finish
                    // the animation, then update our scroll position
                    if (desc.caller != PdfFitWidthArticleContentViewController.this) {
                        // onScrollChanged reports positions with this controller as caller, so
                        // those changes don't move the view again. The running animation is
                        // finished first so it cannot carry on past the jump.
                        _scrollView.finishAnimation();
                        scrollToCurrentPosition();
                    }

                    if (resetContentScale) {
                        // Reset content to the default scaling (meaning no zooming
                        // into the content).
                        setContentScaleToDefault();
                    }
                }
            }
        }
    };

    private final Signal.Handler<Void> _fragmentResumedHandler;

    /**
     * One entry per loaded tile. content has one slot per sub-page, sized by the sub-page count
     * when the page was created. contentCount tracks how many slots are non-null, and gapView is
     * null for tile 0.
     */
    private static final class ContentPage {
        public int contentCount = 0;
        public final Tile tile;
        // We need a content page for each sub index of a tile.
        public final IContent[] content;
        public final View gapView;

        ContentPage(final Tile tile, final int subIndexCount, final View gapView) {
            this.tile = tile;
            this.content = new IContent[subIndexCount];
            this.gapView = gapView;
        }
    }

    /**
     * Throws IllegalArgumentException when the context or element is null or when the element's
     * content is not an Article. Handlers registered here are removed in unloadController.
     */
    public PdfFitWidthArticleContentViewController(final CollectionContext context,
            final CollectionElement collectionElement, final int distanceFromFocusArticle,
            final SignalFactory signalFactory,
            final CollectionEvents collectionEvents, final ArticleEvents articleEvents) {
        super(context, signalFactory);

        if (collectionElement == null || context == null) {
            throw new IllegalArgumentException("collectionElement and Context must not be null");
        }

        final ContentElement<?> content = collectionElement.getContentElement();
        if (!(content instanceof Article)) {
            throw new IllegalArgumentException("collectionElement must represent an Article");
        }

        // Must run before _viewFactory is used below, since the injected fields are null until
        // then.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        this._collectionElement = collectionElement;
        this._article = (Article) content;
        this._collectionEvents = collectionEvents;
        this._articleEvents = articleEvents;
        this._distanceFromFocusArticle = distanceFromFocusArticle;

        _scrollView = _viewFactory.createScrollView(_context.getActivity());
        _scrollView.addScrollListener(this);

        _collectionElement.getChangedSignal().add(_positionChangedHandler);

        // Each resume of the fragment tracks a view again while this article has focus.
        _fragmentResumedHandler = new Signal.Handler<Void>() {
            @Override
            public void onDispatch(final Void data) {
                if (_distanceFromFocusArticle == 0) {
                    onFocus();
                }
            }
        };
        _context.getFragment().getResumedSignal().add(_fragmentResumedHandler);

        // Covers focus at creation; later changes go through setDistanceFromFocusArticle.
        if (_distanceFromFocusArticle == 0) {
            onFocus();
        }
    }

    @Override
    public void setMaxDimensions(final Dimension maxDimensions, final int viewableElementIndex) {
        super.setMaxDimensions(maxDimensions, viewableElementIndex);

        // Only the first non-null dimension is applied. Later differing sizes are logged and
        // ignored, and null is ignored.
        if (maxDimensions != null && _maxDimension == null) {
            _maxDimension = maxDimensions;

            final Dimension articleDimension = _article.getDimensions();

            // Calculate scaling factor to scale up the page based on current page scale when in collection mode
            final float anchorVScale = (float) _maxDimension.height / articleDimension.height;
            // The gap resource is in screen pixels. Dividing it by the vertical scale turns it
            // into unscaled article units, so 20 px at a scale of 2 gives a gap of 10.
            _unscaledPageGap = (int) ((float)
                    MainApplication.getAppContext().getResources().getDimensionPixelSize(R.dimen.pdf_page_gap) /
                    anchorVScale);

            // Fit-width scale. For example, a 1536 px wide viewport over an article 768 wide gives
            // 2.
            _anchorScale = (float) _maxDimension.width / articleDimension.width;

            // Sets _unscaledViewportHeight, which the scroll and display code relies on, so it
            // must run before the calls below.
            setScrollDimensionsAndScrollBehavior(_anchorScale);

            scrollToCurrentPosition();

            // Call the distance from focus once again to make sure lifecycle methods get called once
            // the appropriate scroll dimensions are set.
            setDistanceFromFocusArticle(_distanceFromFocusArticle, true);
        } else if (_maxDimension != null && !_maxDimension.equals(maxDimensions)) {
            DpsLog.e(DpsLogCategory.PDF_FIT_WIDTH, "Pdf fit width controller does not support dimension resizing. " +
                    "Content may render incorrectly. old:%s, new:%s", _maxDimension, maxDimensions);
        }
    }

    @Override
    public void setDistanceFromFocusArticle(final int distance, final boolean visibleToUser) {
        // The collection element is persisted when focus moves away from this article, and a view
        // is tracked when focus moves onto it.
        if (distance != _distanceFromFocusArticle) {
            if (_distanceFromFocusArticle == 0 && distance != 0) {
                // Keep track of when the article was viewed. We will persist the collection element.
                _collectionElement.backgroundPersist();
            }
            if (_distanceFromFocusArticle != distance && distance == 0) {
                onFocus();
            }

            _distanceFromFocusArticle = distance;
        }
    }

    /** Called when the Article becomes the focus article. */
    private void onFocus()
    {
        // The collection open is tracked only when the context has a collection element; the
        // article view is tracked regardless.
        final CollectionElement collectionElem = _context.getCollectionElement();
        if (collectionElem != null) {
            _collectionEvents.trackOpen(collectionElem, _context);
        }

        _articleEvents.trackView(_collectionElement);
    }

    @Override
    public void onLifecycleUpdateStarting() {
    }

    @Override
    public void updateWindowSize(final WindowSize maxSize) {
        // This controller only claims the center location of the window.
        maxSize.consumeCenterLocation();
    }

    @Override
    public boolean addMemoryEstimate(final WindowLocation location) {
        return _memoryManager.addContent(
                this, location, location.getLifecycleState());
    }

    @Override
    public void setContentLifecycle(final WindowLocation location,
            final IContentLifecycle.LifecycleState newState) {
        // The location is stored on every call, even when the state is unchanged, because
        // updateDisplay reads both.
        this._windowLocation = location;

        if (_lifecycleState != newState) {
            this._lifecycleState = newState;
        }

        // Force the lifecycle calls here since this is not called in the scroll event.
        updateDisplay(true);
    }

    /**
     * The visible range runs from the current scroll offset down by one viewport height.
     */
    private void updateDisplay(final boolean forceCallLifecycleMethods) {
        final int scrollStart = _unscaledScrollY;
        // Use the viewport height for the end of the scroll since we want the lifecycle method
        // of visible content to be called once it's visible to the user.
        final int scrollEnd = scrollStart + _unscaledViewportHeight;

        updateDisplay(scrollStart, scrollEnd, forceCallLifecycleMethods);
    }

    private void updateDisplay(final int scrollStart, final int scrollEnd,
            final boolean forceCallLifecycleMethods) {
        // Nothing is done until setContentLifecycle and setMaxDimensions have both run.
        if (_lifecycleState == null || _windowLocation == null || _unscaledViewportHeight <= 0) {
            // The scroll dimensions or the window location have not been set yet.
            return;
        }

        final List<Tile> tiles = _article.getTiles();

        // In OUTSIDE and FAR no pages are kept at all.
        if (tiles.isEmpty() || _lifecycleState == IContentLifecycle.LifecycleState.OUTSIDE
                || _lifecycleState == IContentLifecycle.LifecycleState.FAR) {
            // Unload the content.
            unloadContent();
            return;
        }

        // The _firstLoadedSubIndex, _lastLoadedSubIndex, _firstVisibleSubIndex and
        // _lastVisibleSubIndex are marked separately since the content may overlap a
        // sub-region of a page on the next tile, which should be unloaded, whereas
        // the previous page may still be loaded.

        // Use the current scrollY and viewport height to determine what tiles and sub-indexes
        // are visible to the user. These are the pages that should be rendered.
        int firstVisibleIndex, lastVisibleIndex, firstVisibleSubIndex, lastVisibleSubIndex;

        // Search for the index of the tile that occurs at the vertical top of this viewport
        {
            // Binary search over tiles ordered by their tops, with each tile shifted by gap *
            // index. When scrollStart falls in a gap, the loop ends with start = end + 1 and index
            // = start, because (-1) / 2 is 0 in Java. That gives the tile just below the gap.
            int startTileIndex = 0;
            int endTileIndex = tiles.size() - 1;
            int index = startTileIndex + (endTileIndex - startTileIndex) / 2;

            while (startTileIndex <= endTileIndex) {
                final Tile tile = tiles.get(index);
                final Rect bounds = tile.bounds;
                final int tileTop = bounds.top + _unscaledPageGap * tile.index;
                final int tileBottom = tileTop + bounds.height();
                if (tileTop <= scrollStart && tileBottom >= scrollStart) {
                    // The range tileTop->tileBottom intersects scrollStart.
                    break;
                } else if (tileTop > scrollStart) {
                    // Search the lower indexes.
                    endTileIndex = index - 1;
                } else {
                    // Search the higher indexes.
                    startTileIndex = index + 1;
                }
                index = startTileIndex + (endTileIndex - startTileIndex) / 2;
            }
            // A search that runs past the last tile ends with index equal to tiles.size(); this
            // clamps it back to the last tile.
            index = Math.max(0, Math.min(index, tiles.size() - 1));

            // Found the first visible tile where scrollStart intersects the tiles location.
            firstVisibleIndex = index;
        }
        // Search for the index of the sub region of the firstVisibleIndex which is
        // intersected by the scrollStart.
        {
            final int count = getSubIndexCount(tiles.get(firstVisibleIndex));

            int index;
            // There is only one possible visible sub index.
            if (count <= 1) {
                index = 0;
            } else {
                // Same search, this time over the sub-page ranges of the first visible tile from
                // getUnscaledVerticalRange.
                int startSubIndex = 0;
                int endSubIndex = count - 1;
                index = startSubIndex + (endSubIndex - startSubIndex) / 2;

                final Tile tile = tiles.get(firstVisibleIndex);
                while (startSubIndex <= endSubIndex) {
                    final int[] range = getUnscaledVerticalRange(tile, index);
                    final int tileTop = range[0] + _unscaledPageGap * tile.index;
                    final int tileBottom = tileTop + range[1];
                    if (tileTop <= scrollStart && tileBottom >= scrollStart) {
                        // The range tileTop->tileBottom intersects scrollStart.
                        break;
                    } else if (tileTop > scrollStart) {
                        // Search the lower indexes.
                        endSubIndex = index - 1;
                    } else {
                        // Search the higher indexes.
                        startSubIndex = index + 1;
                    }
                    index = startSubIndex + (endSubIndex - startSubIndex) / 2;
                }
            }
            firstVisibleSubIndex = index;
        }
        // Search for the index of the tile that occurs at the vertical bottom of this viewport.
        {
            // Linear walk down from the first visible tile until a tile reaches scrollEnd or the
            // list ends.
            int endTileIndex = firstVisibleIndex;
            while (true) {
                final Tile tile = tiles.get(endTileIndex);
                final int tileBottom = tile.bounds.bottom + _unscaledPageGap * tile.index;

                if (tileBottom >= scrollEnd || tiles.size() == endTileIndex + 1) {
                    break;
                }

                endTileIndex++;
            }

            // Found the index of the tile that occurs at the bottom of
            // this viewport.
            lastVisibleIndex = endTileIndex;
        }
        // Search for the index of the sub region of the lastVisibleIndex which is
        // intersected by the scrollEnd.
        {
            final int count = getSubIndexCount(tiles.get(lastVisibleIndex));

            int index;
            // There is only one possible visible sub index.
            if (count <= 1) {
                index = 0;
            } else {
                int startSubIndex = 0;
                int endSubIndex = count - 1;
                index = startSubIndex + (endSubIndex - startSubIndex) / 2;

                final Tile tile = tiles.get(lastVisibleIndex);
                while (startSubIndex <= endSubIndex) {
                    final int[] range = getUnscaledVerticalRange(tile, index);
                    final int tileTop = range[0] + _unscaledPageGap * tile.index;
                    final int tileBottom = tileTop + range[1];
                    if (tileTop <= scrollEnd && tileBottom >= scrollEnd) {
                        // The range tileTop->tileBottom intersects scrollEnd.
                        break;
                    } else if (tileTop > scrollEnd) {
                        // Search the lower indexes.
                        endSubIndex = index - 1;
                    } else {
                        // Search the higher indexes.
                        startSubIndex = index + 1;
                    }
                    index = startSubIndex + (endSubIndex - startSubIndex) / 2;
                }
                // No sub region intersects scrollEnd, use the last searched sub index.
                if (startSubIndex > endSubIndex) {
                    index = endSubIndex;
                }
            }
            lastVisibleSubIndex = index;
        }

        // The loaded range starts as the visible range and may grow by one sub-page at each end.
        int firstLoadedIndex = firstVisibleIndex;
        int lastLoadedIndex = lastVisibleIndex;
        int firstLoadedSubIndex = firstVisibleSubIndex;
        int lastLoadedSubIndex = lastVisibleSubIndex;

        // Check if we need to load a page before or after the visible content. This content gets
        // the lifecycle state one step further than the state of the visible content.
        if (_lifecycleState == IContentLifecycle.LifecycleState.IN_VIEW ||
                _lifecycleState == IContentLifecycle.LifecycleState.NEAR) {
            // Check to see if the sub-index has an index before it.
            if (firstLoadedSubIndex > 0) {
                // The page above is the previous sub-page of the same tile, or else the last
                // sub-page of the previous tile.
                firstLoadedSubIndex = firstLoadedSubIndex - 1;
            } else if (firstLoadedIndex > 0) {
                // Important, will not properly handle the case where the visible tile is an empty
                // tile. If this occurs, this feature to load adjacent content should be redesigned.
                firstLoadedIndex = firstLoadedIndex - 1;
                final Tile tile = tiles.get(firstLoadedIndex);
                firstLoadedSubIndex = getSubIndexCount(tile) - 1;
            }

            // Check to see if the last index has another index that follows it. The last tile could
            // be empty (has no height needed for rendering).
            if (lastLoadedSubIndex < getSubIndexCount(tiles.get(lastLoadedIndex)) - 1) {
                lastLoadedSubIndex = lastLoadedSubIndex + 1;
            } else {
                // -1 marks that no later tile with a sub-page has been found. Tiles with zero
                // sub-pages are skipped.
                lastLoadedSubIndex = -1;

                while (lastLoadedIndex < tiles.size() - 1) {
                    lastLoadedIndex = lastLoadedIndex + 1;
                    final Tile tile = tiles.get(lastLoadedIndex);
                    if (getSubIndexCount(tile) > 0) {
                        lastLoadedSubIndex = 0;
                        break;
                    }
                }

                // Nothing renderable lies below, so the loaded range ends at the visible range.
                if (lastLoadedSubIndex == -1) {
                    lastLoadedIndex = lastVisibleIndex;
                    lastLoadedSubIndex = lastVisibleSubIndex;
                }
            }
        }

        // Stop processing this scroll event if the rendered visible tiles have not changed.
        if (!forceCallLifecycleMethods &&
                _firstLoadedIndex == firstLoadedIndex && _firstLoadedSubIndex == firstLoadedSubIndex &&
                _lastLoadedIndex == lastLoadedIndex && _lastLoadedSubIndex == lastLoadedSubIndex &&

                _firstVisibleIndex == firstVisibleIndex && _firstVisibleSubIndex == firstVisibleSubIndex &&
                _lastVisibleIndex == lastVisibleIndex && _lastVisibleSubIndex == lastVisibleSubIndex) {
            return;
        }

        // Track the value of the subindexes and tiles for which lifecycle methods have been called.
        _firstLoadedIndex = firstLoadedIndex;
        _firstLoadedSubIndex = firstLoadedSubIndex;
        _lastLoadedIndex = lastLoadedIndex;
        _lastLoadedSubIndex = lastLoadedSubIndex;

        _firstVisibleIndex = firstVisibleIndex;
        _firstVisibleSubIndex = firstVisibleSubIndex;
        _lastVisibleIndex = lastVisibleIndex;
        _lastVisibleSubIndex = lastVisibleSubIndex;

        DpsLog.d(DpsLogCategory.PDF_FIT_WIDTH,
                "%s: Updating display - firstLoaded:%d/%d, firstVisible:%d/%d, lastVisible:%d/%d, lastLoaded:%d/%d, article:%s",
                _lifecycleState,
                firstLoadedIndex, firstLoadedSubIndex, firstVisibleIndex, firstVisibleSubIndex, lastVisibleIndex,
                lastVisibleSubIndex, lastLoadedIndex, lastLoadedSubIndex, _article.getId());

        // Cleanup the tiles that do not need to be rendered (lifecycle methods for these tiles and
        // subIndexes will not be called).
        {
            // Clone the content to invalidate each page.
            final SparseArray<ContentPage> contentPages = _loadedContent.clone();

            // removeAndUnloadTile removes entries from _loadedContent, so this loop walks the
            // copy.
            for (int i = 0; i < contentPages.size(); i++) {
                final ContentPage page = contentPages.valueAt(i);

                final int tileIndex = page.tile.index;
                // Inside the loaded range, only the sub-pages before firstLoadedSubIndex on the
                // first tile and after lastLoadedSubIndex on the last tile are unloaded.
                if (tileIndex >= firstLoadedIndex && tileIndex <= lastLoadedIndex) {
                    // There is no reason to unload the entirety of the first and last tile.
                    // It is possible that the first and last tiles may be partially visible.
                    if (tileIndex == firstLoadedIndex) {
                        for (int j = 0; j < firstLoadedSubIndex; j++) {
                            removeAndUnloadTile(page.tile, j);
                        }
                    }
                    if (tileIndex == lastLoadedIndex) {
                        for (int j = lastLoadedSubIndex + 1; j < page.content.length; j++) {
                            removeAndUnloadTile(page.tile, j);
                        }
                    }
                } else {
                    // Unload the tile and all sub-region content for this tile.
                    for (int j = 0; j < page.content.length; j++) {
                        removeAndUnloadTile(page.tile, j);
                    }
                }
            }
        }

        // A tile can be broken up into multiple sub-pages. Each sub-page can be thought of as the
        // same size and dimensions as a regular Tile. For example, a large tile may be broken up
        // into four 2048x2048 pages if the scaled size of the tile is 2048x8192 and the scaled
        // viewport size is 2048x2048.

        // Now that we've cleared out content that is no longer visible, set the lifecycle methods
        // for the content that is visible and therefore needs to be supplied bitmap content.
        final int subPriority = _windowLocation.getSubPriorityWithinWindow();

        for (int tileIndex = firstVisibleIndex; tileIndex <= lastVisibleIndex; tileIndex++) {
            final Tile tile = tiles.get(tileIndex);
            final int subIndexCount = getSubIndexCount(tile);

            if (subIndexCount == 0) {
                // The tile does not have to be rendered (for example an empty tile).
                continue;
            }

            // Instead of setting a loop for all sub-indexes of the center tile, use the values
            // firstVisibleSubIndex and lastVisibleSubIndex, since these indicate the actually
            // visible sub-regions of the firstVisibleIndex and lastVisibleIndex tiles. If
            // interested in understanding why these indexes are required, look at the statements
            // below:
            //      tileIndex == firstVisibleIndex
            //      tileIndex == lastVisibleIndex
            int firstSubIndex, lastSubIndex;
            if (tileIndex == firstVisibleIndex) {
                firstSubIndex = firstVisibleSubIndex;

                // There may be only one tile for this range.
                if (firstVisibleIndex == lastVisibleIndex) {
                    lastSubIndex = lastVisibleSubIndex;
                } else {
                    lastSubIndex = subIndexCount - 1;
                }
            } else if (tileIndex == lastVisibleIndex) {
                lastSubIndex = lastVisibleSubIndex;

                // There may be only one tile for this range.
                if (firstVisibleIndex == lastVisibleIndex) {
                    firstSubIndex = firstVisibleSubIndex;
                } else {
                    firstSubIndex = 0;
                }
            } else {
                // Load all sub indexes in between the first and last visible tile indexes.
                firstSubIndex = 0;
                lastSubIndex = subIndexCount - 1;
            }

            DpsLog.v(DpsLogCategory.PDF_FIT_WIDTH, "%s: Calling lifecycle on visible subIndexes %d-%d of tile %d",
                    _lifecycleState, firstSubIndex, lastSubIndex, tileIndex);

            // Each visible sub-page is created if needed and given the ready handler while not
            // FULL. It then gets the lifecycle call for the current state.
            for (int subIndex = firstSubIndex; subIndex <= lastSubIndex; subIndex++) {
                // If the content page is currently loaded, this will just return
                // the loaded content page.
                final ContentPage page = createAndPlaceTile(tile, subIndex);

                // This can occur when the content factory provides no content for the tile.
                if (page == null) {
                    continue;
                }
                // createAndPlaceTile returned a page, so this slot is filled.
                final IContentLifecycle lifecycle = page.content[subIndex].getLifecycleDelegate();
                if (lifecycle.getReadyState() != IContentLifecycle.ReadyState.FULL) {
                    // The content goes into the set before the handler is attached, because the
                    // handler ignores content that is not in the set.
                    _pendingVisibleContent.add(page.content[subIndex]);
                    DpsLog.v(DpsLogCategory.PDF_FIT_WIDTH, "%s: controller has %d visible pdf sub-pages that are rendering. Added ready handler to tile#%d, subIndex#%d, content.hashCode:%d",
                            _lifecycleState, _pendingVisibleContent.size(), tileIndex, subIndex, page.content[subIndex].hashCode());

                    lifecycle.addReadyToDisplayHandler(_contentReadyHandler);

                    // This can occur if the asset provider is able to synchronously
                    // provide a rendered page.
                    if (lifecycle.getReadyState() == IContentLifecycle.ReadyState.FULL) {
                        _contentReadyHandler.onDispatch(page.content[subIndex]);
                    }
                }


                // Only IN_VIEW and NEAR reach this point, since OUTSIDE and FAR returned above.
                // Any other state throws.
                switch (_lifecycleState) {
                    case IN_VIEW:
                        lifecycle.onInView();
                        break;
                    case NEAR:
                        lifecycle.onNear(subPriority, _windowLocation);
                        break;
                    default:
                        throw new IllegalStateException("Unsupported lifecycle state " + _lifecycleState);
                }
            }
        }

        // Load the adjacent tiles and set their lifecycle state.
        ContentPage page;
        // Sub-pages just outside the visible range get the next state out: onNear when the visible
        // content is IN_VIEW, onFar when it is NEAR.
        if (firstLoadedIndex != firstVisibleIndex || firstLoadedSubIndex != firstVisibleSubIndex) {
            if (firstLoadedSubIndex != -1) {
                page = createAndPlaceTile(tiles.get(firstLoadedIndex), firstLoadedSubIndex);
                if (page != null) {
                    switch (_lifecycleState) {
                        case IN_VIEW:
                            page.content[firstLoadedSubIndex].getLifecycleDelegate().onNear(
                                    WindowLocation.NEAR_UP.getSubPriorityWithinWindow(),
                                    WindowLocation.NEAR_UP);
                            break;
                        case NEAR:
                            page.content[firstLoadedSubIndex].getLifecycleDelegate().onFar(
                                    WindowLocation.FAR_UP.getSubPriorityWithinWindow(),
                                    WindowLocation.FAR_UP);
                            break;
                        default:
                            throw new IllegalStateException("Unsupported lifecycle state " + _lifecycleState);
                    }
                }
            }
        }

        // The sub-page below the visible range gets the same treatment, using the downward
        // locations.
        if (lastLoadedIndex != lastVisibleIndex || lastLoadedSubIndex != lastVisibleSubIndex) {
            if (lastLoadedSubIndex != -1) {
                page = createAndPlaceTile(tiles.get(lastLoadedIndex), lastLoadedSubIndex);
                if (page != null) {
                    switch (_lifecycleState) {
                        case IN_VIEW:
                            page.content[lastLoadedSubIndex].getLifecycleDelegate().onNear(
                                    WindowLocation.NEAR_DOWN.getSubPriorityWithinWindow(),
                                    WindowLocation.NEAR_DOWN);
                            break;
                        case NEAR:
                            page.content[lastLoadedSubIndex].getLifecycleDelegate().onFar(
                                    WindowLocation.FAR_DOWN.getSubPriorityWithinWindow(),
                                    WindowLocation.FAR_DOWN);
                            break;
                        default:
                            throw new IllegalStateException("Unsupported lifecycle state " + _lifecycleState);
                    }
                }
            }
        }
    }

    @Override
    public void setImmediateVisibility(final boolean visibleToUser) {
    }

    @Override
    public void unloadController() {
        DpsLog.d(DpsLogCategory.PDF_FIT_WIDTH,
                "%s: Unloading view controller for %s",
                _lifecycleState, _article.getId());

        // The element is persisted and the constructor's signal handlers are detached before the
        // content is torn down.
        _collectionElement.backgroundPersist();
        _collectionElement.getChangedSignal().remove(_positionChangedHandler);
        _context.getFragment().getResumedSignal().remove(_fragmentResumedHandler);

        if (_windowSize != null) {
            _windowSize.setLocationsToDisabled();
        }

        // Leaves focus, which persists again if this article was the focus article.
        setDistanceFromFocusArticle(Integer.MAX_VALUE, false);
        // Unload the content.
        unloadContent();
        setContentScaleToDefault();
    }

    /**
     * The loop ends because removing the last sub-page of a page drops that page from
     * _loadedContent. This relies on contentCount matching the number of non-null slots.
     */
    private void unloadContent() {
        // Unload the content.
        while (_loadedContent.size() > 0) {
            final ContentPage page = _loadedContent.valueAt(0);

            for (int i = 0; i < page.content.length; i++) {
                if (page.content[i] != null) {
                    removeAndUnloadTile(page.tile, i);
                }
            }
        }
    }

    @Override
    public void setContentScaleToDefault() {
        _scrollView.setScaleToDefault();
    }

    private void setScrollDimensionsAndScrollBehavior(final float anchorScale)
    {
        _scrollView.setVerticalOverscrollType(ScrollView2D.OverscrollType.NONE);

        final List<Tile> pages = _article.getTiles();

        // The total height is the last tile's bottom plus one gap between each pair of tiles.
        // Three tiles of 1000 with a gap of 10 give 3020, and an empty article gives 0.
        final int unscaledContentHeight =
                pages.isEmpty() ? 0 : pages.get(pages.size() - 1).bounds.bottom + ((pages.size() - 1) * _unscaledPageGap);

        // Sizes are given in unscaled article units; the view is scaled by anchorScale below.
        _scrollView.setDimensionsOfScrollableContent(
                ScrollView2D.SnappingType.NONE,
                _article.getDimensions().width, 1f,
                unscaledContentHeight, 1f,
                false);

        _scrollView.setVerticalScrollBarEnabled(true);
        _scrollView.setHorizontalScrollBarEnabled(false);

        final int scaledWidth = _maxDimension.width;
        // A short article gets a view only as tall as its scaled content, centered by the layout
        // gravity.
        final int scaledHeight = Math.min(
                (int)Math.ceil(unscaledContentHeight * anchorScale),
                _maxDimension.height);
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                scaledWidth, scaledHeight, Gravity.CENTER);
        _scrollView.setLayoutParams(params);

        // Viewport height in unscaled units, with a guard for a zero scale. A viewport 2048 high
        // at scale 2 gives 1024.
        _unscaledViewportHeight = anchorScale == 0 ? 0 : (int) ((float) _maxDimension.height / anchorScale);

        _scrollView.setScalingFactor(
                anchorScale, anchorScale, new Rect(0, 0, scaledWidth, scaledHeight), true);
    }

    /** Positions the scroll view at the appropriate article location. */
    private void scrollToCurrentPosition() {
        // With no stored position, the view scrolls to the top.
        final ArticleScrollPosition scrollPos =
                (ArticleScrollPosition) this._collectionElement.getScrollPosition();

        int targetY = 0;
        if (scrollPos != null) {
            // A positive focus index scrolls to the top of the tile at the first index, clamped to
            // the tile list. Otherwise the stored pixel offset is used.
            if (scrollPos.getFocusIndex() > 0) {
                // Sets the focus scroll location on the position.
                final List<Tile> pages = this._article.getTiles();
                if (!pages.isEmpty()) {
                    final int firstIndex = Math.max(
                            0, Math.min(scrollPos.getFirstIndex(), pages.size() - 1));
                    final Tile page = pages.get(firstIndex);

                    targetY = page.bounds.top + ((page.index - 1) * _unscaledPageGap);
                }
            } else {
                // Scrolls to the pixel offset.
                targetY = scrollPos.getPixelOffset();
            }
        }

        // Scroll to the target offset.
        _scrollView.scrollToScaledPosition(0, targetY, false, true);
    }

    @Override
    public void onScrollChanged(final View scrollView, final int x, final int y,
                final int oldX, final int oldY) {
        // This controller is marked as the caller, so _positionChangedHandler doesn't scroll back
        // onto the reported position.
        this._collectionElement.setScrollPosition(
                new ArticleScrollPosition(y, 0, 0, 0),
                new NavigationController.ScrollDescriptor(this, false), false);

        // Must be set before updateDisplay, which reads it.
        _unscaledScrollY = y;

        updateDisplay(false);
    }

    @Override
    public void onScrollEnd(final ScrollView2D.Direction xEnd, final ScrollView2D.Direction yEnd) {

        // Only vertical scroll ends are tracked.
        if (yEnd == ScrollView2D.Direction.UP || yEnd == ScrollView2D.Direction.DOWN) {
            _articleEvents.trackScroll(_collectionElement);
        }

    }

    private ContentPage getContentPage(final Tile tile) {
        // Null when nothing of the tile is loaded.
        return _loadedContent.get(tile.index);
    }

    /**
     * Number of viewport-high slices of a tile, rounded up. A tile 2500 high with a viewport of
     * 1000 gives 3, and a tile of zero height gives 0. In this class it only runs from paths
     * reached after _unscaledViewportHeight is positive.
     */
    private int getSubIndexCount(final Tile tile) {
        // In this implementation, each sub-page is rendered based on the controller's viewport
        // height.
        return (int) Math.ceil((float) tile.bounds.height() / (float) _unscaledViewportHeight);
    }

    /**
     * Retrieves the unscaled vertical range for a tile and the specified sub-index.
     * @param tile
     * @param subIndex
     * @return int[] The y-coordinate for the top-left corner of the subIndexed
     * tile, and the height of the sub-indexed tile in the int[1].
     */
    private int[] getUnscaledVerticalRange(final Tile tile, final int subIndex) {
        // Offsets the range by the tile's own top; the page gap is not added here.
        final int subIndexCount = getSubIndexCount(tile);
        final int[] ret =
                getUnscaledVerticalRange(tile.bounds.height(), subIndexCount, subIndex);
        ret[0] += tile.bounds.top;
        return ret;
    }

    /**
     * Splits a height into subIndexCount equal slices, with the last slice taking the rounding
     * remainder. For example, 1000 split into 3 gives tops 0, 333 and 666 with heights 333, 333
     * and 334.
     */
    private int[] getUnscaledVerticalRange(final int scaledHeight, final int subIndexCount,
            final int subIndex) {
        int top, height;
        if (subIndexCount == 1) {
            // The sub index is likely zero for this case. If it
            // is not zero, return a possibly invalid range.
            top = 0;
            height = scaledHeight;
        } else if (subIndex < subIndexCount - 1) {
            // The subIndex is at least one less than the number of
            // sub pages.
            height = scaledHeight / subIndexCount;
            top = height * subIndex;
        } else {
            // The sub index is the last in the number of sub pages.
            height = scaledHeight / subIndexCount;
            final int remainder = scaledHeight - (height * (subIndexCount - 1));
            top = height * subIndex;
            height = remainder;
        }

        return new int[]{ top, height };
    }

    private ContentPage createAndPlaceTile(final Tile tile, final int subIndex) {
        ContentPage page = getContentPage(tile);

        // A sub-page that is already loaded is returned as is, with no new content or views.
        if (page == null || page.content[subIndex] == null) {
            // Render and provide new content.
            final int[] scaledSubRegion = getUnscaledVerticalRange(
                    tile.dimensions.height, getSubIndexCount(tile), subIndex);
            // This should be the same value as _anchorScale, maintained for correctness
            // if more scaling support is added to this transport.
            final float scale = (float) _maxDimension.width / tile.dimensions.width;

            final int relativeTop = scaledSubRegion[0];
            final Rect region = new Rect(
                    0, relativeTop,
                    tile.dimensions.width, scaledSubRegion[1] + relativeTop);

            final CrossfadeView assetContent =
                    _contentFactory.contentForTile(_context, _article, tile, subIndex, region, scale);

            if (assetContent != null) {
                final View assetView = assetContent.getView();

                // Page numbers in the content description are 1-based.
                final int pageNumber = tile.index + 1;
                final String pageString = _context.getActivity().getString(R.string.pdf_page);
                final String title = _article.getTitle();
                String description;
                if (Strings.isNullOrEmpty(title)) {
                    description = pageString + " " + pageNumber;
                } else {
                    description = title + ", " + pageString + " " + pageNumber;
                }
                assetView.setContentDescription(description);

                final int[] scaledTileBounds = getUnscaledVerticalRange(tile, subIndex);

                if (page == null) {
                    // Create a 'page-gap' between pages by using a gap view that takes the place
                    // of the scaled height of a page. For all first slices of a tile in which there
                    // are multiple sub-pages, ensure the gap view is drawn before
                    // all sub-pages of the tile are added to the ScrollView.
                    // Add the gap view in between each of the tiles.
                    View gapView = null;
                    // The first tile gets no gap view. For later tiles the gap is placed above
                    // sub-page 0, whichever sub-page of the tile is loaded first.
                    if (tile.index != 0) {

                        gapView = new View(_context.getActivity());
                        gapView.setBackgroundResource(R.color.pdf_page_gap);

                        final FrameLayout.LayoutParams params =
                                new FrameLayout.LayoutParams(tile.bounds.width(), _unscaledPageGap);

                        // Place the gap at the top of the first sub-index of a tile.
                        if (subIndex == 0) {
                            // the top of the sub region AND the last height by the page gap size times
                            // the index of the tile (ignoring this gap view).
                            params.topMargin =
                                    scaledTileBounds[0] + _unscaledPageGap * (tile.index - 1);
                        } else {
                            // The top value of getUnscaledVerticalRange is always scaled
                            // relative to the top value passed in as a part of the Tile.
                            params.topMargin = getUnscaledVerticalRange(tile, 0)[0] +
                                    (_unscaledPageGap * (tile.index - 1));
                        }
                        _scrollView.addView(gapView, params);
                    }

                    final int subIndexCount = getSubIndexCount(tile);
                    DpsLog.v(DpsLogCategory.PDF_FIT_WIDTH,
                            "%s: tile scaled height / _unscaledViewportHeight = %d / %d = %d sub-pages",
                            _lifecycleState, tile.bounds.height(), _unscaledViewportHeight, subIndexCount);

                    // The sub-page count at this moment fixes the length of the content array.
                    page = new ContentPage(tile, subIndexCount, gapView);
                    // Track the content page.
                    _loadedContent.put(page.tile.index, page);
                }

                // Create bitmap allocation space for this cell in the tile.
                page.content[subIndex] = assetContent;
                // Keeps contentCount equal to the number of filled slots, which
                // removeAndUnloadTile relies on.
                page.contentCount++;

                // The asset sits at its sub-region top, pushed down by one gap per preceding tile.
                // Tile 2 with a sub-region top of 2100 and a gap of 10 is placed at 2120.
                final FrameLayout.LayoutParams params =
                        new FrameLayout.LayoutParams(tile.bounds.width(), scaledTileBounds[1]);
                // Multiply the scaled page gap by the index, so that for each tile, the gap view
                // is accounted for. The gap view takes place of a tile and is spaced in between
                // each tile in the article.
                params.topMargin = scaledTileBounds[0] + (_unscaledPageGap * tile.index);
                _scrollView.addView(assetView, params);

                DpsLog.d(DpsLogCategory.PDF_FIT_WIDTH, "%s: Loading tile index=%d, subIndex=%d/%d asset: %s, article: %s",
                        _lifecycleState, tile.index, subIndex, page.content.length, tile.content.uri, _article.getId());
            } else {
                // Returns null when the factory gives no content, even if other sub-pages of this
                // tile are loaded.
                page = null;
            }
        }

        return page;
    }

    /**
     * No-op when the sub-page is not loaded. When the last sub-page of a tile goes, the page and
     * its gap view are removed too.
     */
    private void removeAndUnloadTile(final Tile tile, final int subIndex) {
        final ContentPage page = getContentPage(tile);
        if (page != null && page.content[subIndex] != null) {
            DpsLog.d(DpsLogCategory.PDF_FIT_WIDTH,
                    "%s: Unloading tile index:subIndex=%d:%d, asset: %s, article: %s",
                    _lifecycleState, tile.index, subIndex, tile.content.uri, _article.getId());
            final IContent content = page.content[subIndex];
            page.content[subIndex] = null;
            page.contentCount--;
            _scrollView.removeView(content.getView());

            // The ready handler and the pending entry are dropped together with the view.
            content.getLifecycleDelegate().onExitFar();
            content.getLifecycleDelegate().removeReadyToDisplayHandler(_contentReadyHandler);
            _pendingVisibleContent.remove(content);

            // Once all the cells are unloaded for a particular tile, unload the
            // tile and gap view corresponding to the tile.
            if (page.contentCount == 0) {
                _loadedContent.remove(tile.index);

                // Remove the gap view if it occurs before this tile.
                if (page.gapView != null) {
                    _scrollView.removeView(page.gapView);
                }
            } else if (page.contentCount < 0) {
                throw new IllegalStateException("Content count is below zero. This should not happen.");
            }
        }
    }

    /**
     * Callers must not ask this controller for a lifecycle delegate; this always throws.
     */
    @Override public IContentLifecycle getLifecycleDelegate()
    { throw new UnsupportedOperationException("Lifecycle delegate not implemented."); }

    @Override
    public View getView() {
        return _scrollView;
    }

    @Override
    public boolean setLayerType(final int layerType) {
        // No op.
        return false;
    }

    @Override
    public int getMemoryEstimate(IContentLifecycle.LifecycleState lifecycleState) {
        // Bytes reserved per state are six viewport-sized ARGB_8888 bitmaps when IN_VIEW and two
        // when NEAR. Other states get nothing, and so does any state before setMaxDimensions.
        int bytes = 0;

        if (_maxDimension != null) {
            switch (lifecycleState) {
                case IN_VIEW:
                    // Estimate 6 viewport-size bitmaps.
                    bytes = 6 * _bitmapUtils.getEstimatedBitmapSizeInBytes(
                            _maxDimension.width, _maxDimension.height, Bitmap.Config.ARGB_8888);
                    break;
                case NEAR:
                    // Estimate 2 viewport-size bitmaps.
                    bytes = 2 * _bitmapUtils.getEstimatedBitmapSizeInBytes(
                            _maxDimension.width, _maxDimension.height, Bitmap.Config.ARGB_8888);
                    break;
            }
        }

        return bytes;
    }
}

/*
 * Hosts a scroll view whose content is a grid of frame-sized chunks, each listing child overlays,
 * and creates, places, updates and unloads child views around a focus chunk. Scroll callbacks
 * track the chunk indexes at the viewport edges and a focus chunk. An edge change runs
 * loadVisibleContent, which keeps the in-view set and its enter and exit events current. A focus
 * change runs loadDisplayedContent, which gives each child a lifecycle state by its distance from
 * the focus. The parent's lifecycle delegate sets the window state, which fixes how many layers
 * get each state, and forwards focus to the children. _addedContent holds every created child;
 * _inViewContent takes its entries from it. Dagger injection must happen in the constructor before
 * the view factory is used.
 */
package com.cynovia.sitibv.dpp.russianews.content.overlays;

import android.view.View;
import android.widget.FrameLayout;

import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.articlemodel.Overlay;
import com.cynovia.sitibv.dpp.russianews.articlemodel.ScrollableFrameOverlay;
import com.cynovia.sitibv.dpp.russianews.collectionview.CollectionContext;
import com.cynovia.sitibv.dpp.russianews.collectionview.controller.WindowLocation;
import com.cynovia.sitibv.dpp.russianews.content.OnImmediateScreenChangeListener;
import com.cynovia.sitibv.dpp.russianews.content.ScrollView2D;
import com.cynovia.sitibv.dpp.russianews.content.ScrollView2D.Direction;
import com.cynovia.sitibv.dpp.russianews.content.ScrollView2D.ScrollListener;
import com.cynovia.sitibv.dpp.russianews.content.ScrollView2D.SnappingType;
import com.cynovia.sitibv.dpp.russianews.content.ScrollView2D.ViewportRegion;
import com.cynovia.sitibv.dpp.russianews.content.delegates.ContentLifecycleDelegate;
import com.cynovia.sitibv.dpp.russianews.content.delegates.IContentLifecycle;
import com.cynovia.sitibv.dpp.russianews.content.delegates.IContentLifecycle.LifecycleState;
import com.cynovia.sitibv.dpp.russianews.content.delegates.IContentLifecycle.ReadyState;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.model.Article;
import com.cynovia.sitibv.dpp.russianews.signal.SignalFactory;
import com.cynovia.sitibv.dpp.russianews.utils.factories.ViewFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * Implementation of scrollable frame overlay view, which creates and destroys
 * child views as they are scrolled into view and out of view.
 *
 */
public class ScrollableFrameOverlayView implements IOverlayView, OnImmediateScreenChangeListener, ScrollListener, IOverlayDataStore {

    /**
     * Per window state, the number of chunk layers around the focus chunk given each lifecycle
     * state, counted outward in the order in view, near, far, outside. The four values of every
     * constant sum to three, so loadDisplayedContent always covers layers 0 to 2.
     */
    private enum Window {
        IN_VIEW(1, 1, 1, 0),
        /**
         * With no in-view layer, the focus chunk itself (layer 0) is near, layer 1 is far and
         * layer 2 is outside.
         */
        NEAR(0, 1, 1, 1),
        FAR(0, 0, 1, 2),
        OUTSIDE(0, 0, 0, 3);

        public final int inView;
        public final int near;
        public final int far;
        public final int outside;

        Window(int inView, int near, int far, int outside) {
            this.inView = inView;
            this.near = near;
            this.far = far;
            this.outside = outside;
        }
    };

    // Injects
    @Inject
    OverlayFactory _overlayFactory;
    /**
     * Both injected fields are set by the injection call in the constructor, before the scroll
     * view is built from the view factory.
     */
    @Inject
    ViewFactory _viewFactory;

    private final CollectionContext _context;
    private final Article _article;
    private final ScrollableFrameOverlay _overlay;
    /**
     * Passed unchanged to the overlay factory for every child it creates.
     */
    private final float _anchorScalingFactor;
    private final ContentLifecycleDelegate _lifecycleDelegate;
    private final ScrollView2D _scrollView;
    /**
     * Number of whole or partial frame-sized chunks across the scrollable content; bounds every
     * grid index visited by loadDisplayedContent and getMemoryEstimate.
     */
    private final int _horizontalChunkCount;
    private final int _verticalChunkCount;

    /**
     * Data that children store through IOverlayDataStore, keyed by overlay; cleared whenever this
     * view loses focus.
     */
    private final Map<Overlay, Object> _overlayDataStore = new HashMap<>();
    /**
     * Children whose chunk lies between the viewport edges, kept only while the window is IN_VIEW;
     * used to send exit events and to keep those children's state during reloads.
     */
    private final Map<Overlay, IOverlayView> _inViewContent = new HashMap<>();
    /**
     * Every created child placed in the scroll view; not final because loadDisplayedContent
     * replaces it with a newly built map.
     */
    private Map<Overlay, IOverlayView> _addedContent = new HashMap<>();

    /**
     * Focus chunk from which layer distances are measured; -1 until the first scroll callback sets
     * it.
     */
    private int _horizontalFocusChunkIndex = -1;
    private int _verticalFocusChunkIndex = -1;
    /**
     * Inclusive edge chunk ranges read by getVisibleContent; the -1 start means the first
     * onScrollChanged always sees an edge change.
     */
    private int _leftChunkIndex = -1;
    private int _rightChunkIndex = -1;
    private int _topChunkIndex = -1;
    private int _bottomChunkIndex = -1;
    /**
     * Starts OUTSIDE, so loadVisibleContent only clears until the delegate reports in view.
     */
    private Window _window = Window.OUTSIDE;

    public ScrollableFrameOverlayView(CollectionContext context, Article article, ScrollableFrameOverlay overlay, float anchorScalingFactor, SignalFactory signalFactory) {
        if (context == null || article == null || overlay == null) {
            throw new IllegalArgumentException("Context, article, and overlay must not be null");
        }

        // Must come before _viewFactory is used below, since this call is what assigns it.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        _context = context;
        _article = article;
        _overlay = overlay;
        _anchorScalingFactor = anchorScalingFactor;

        // Each window-state callback notifies the base delegate first, then sets _window and
        // reloads both visible and displayed content.
        _lifecycleDelegate = new OverlayLifecycleDelegate(this, null, signalFactory) {
            @Override
            public void onInView() {
                super.onInView();
                setWindowSize(Window.IN_VIEW);
            }

            @Override
            public void onNear(int distance, WindowLocation windowLocation) {
                // Read before super changes the state, so a move from IN_VIEW to near can be told
                // apart from other moves to near.
                LifecycleState oldState = getLifecycleState();
                super.onNear(distance, windowLocation);

                if (oldState == LifecycleState.IN_VIEW) {
                    // Re-reads all six edge and focus indexes straight from the scroll view when
                    // leaving the in-view state.
                    resetChunkIndexes();
                }

                setWindowSize(Window.NEAR);
            }

            @Override
            public void onFar(int distance, WindowLocation windowLocation) {
                super.onFar(distance, windowLocation);
                setWindowSize(Window.FAR);
            }

            @Override
            public void onOutside() {
                super.onOutside();
                setWindowSize(Window.OUTSIDE);
            }

            @Override
            public void onExitFar() {
                super.onExitFar();

                // Keys are copied first because removeAndUnloadOverlay removes entries from
                // _addedContent while the loop runs.
                Overlay[] createdOverlays = _addedContent.keySet().toArray(new Overlay[_addedContent.size()]);
                for (Overlay overlay : createdOverlays) {
                    removeAndUnloadOverlay(overlay);
                }
                _inViewContent.clear();
            }

            @Override
            public void onFocus() {
                super.onFocus();

                // Refreshes the in-view set before focus is forwarded; children created later
                // receive onFocus in createAndPlaceOverlay instead.
                loadVisibleContent();

                for (IOverlayView content : _addedContent.values()) {
                    if (content != null) {
                        content.getLifecycleDelegate().onFocus();
                    }
                }
            }

            @Override
            public void onUnfocus() {
                super.onUnfocus();

                // Losing focus drops all stored child data and moves the scroll back to the
                // content origin, so the next focus starts from the top left.
                _overlayDataStore.clear();
                resetScrollPosition();

                for (IOverlayView content : _addedContent.values()) {
                    if (content != null) {
                        content.getLifecycleDelegate().onUnfocus();
                    }
                }
            }

            @Override
            public ReadyState getReadyState() {
                return ReadyState.FULL;
            }
        };

        _scrollView = _viewFactory.createScrollView(_context.getActivity());
        _scrollView.setContentDescription(_overlay.contentDescriptionForAutomation);
        _scrollView.setScalingEnabled(false);
        _scrollView.setDoubletapEnabled(false);
        _scrollView.addScrollListener(this);

        int frameWidth = _overlay.bounds.width();
        int frameHeight = _overlay.bounds.height();

        // Chunk counts may be fractional: a scrollable width of 2500 over a 1000-wide frame gives
        // 2.5, passed as is to the scroll view and rounded up to 3 for grid indexing.
        float horizontalChunkCount = (float)_overlay.scrollableBounds.width() / (float)frameWidth;
        float verticalChunkCount = (float)_overlay.scrollableBounds.height() / (float)frameHeight;

        _scrollView.setDimensionsOfScrollableContent(SnappingType.NONE, frameWidth, horizontalChunkCount, frameHeight, verticalChunkCount, true);

        _horizontalChunkCount = (int)Math.ceil(horizontalChunkCount);
        _verticalChunkCount = (int)Math.ceil(verticalChunkCount);

        // Indicators appear only when the overlay asks for them and there is more than one chunk
        // along that axis.
        _scrollView.setVerticalScrollBarEnabled(_overlay.showScrollIndicators && (_verticalChunkCount > 1));
        _scrollView.setHorizontalScrollBarEnabled(_overlay.showScrollIndicators && (_horizontalChunkCount > 1));

        resetScrollPosition();

        // Runs the scroll callback by hand at the origin offset, so edge and focus indexes are set
        // before any lifecycle event. _window is still OUTSIDE here, so loadVisibleContent only
        // clears, and loadDisplayedContent runs only if the focus moved off -1.
        onScrollChanged(_scrollView, -_overlay.scrollableBounds.left, -_overlay.scrollableBounds.top, 0, 0);
    }

    /**
     * Any running animation is ended before the jump, using the same negated origin offsets as the
     * constructor.
     */
    private void resetScrollPosition() {
        // Reset scroll position to top left
        _scrollView.finishAnimation();
        _scrollView.scrollToScaledPosition(-_overlay.scrollableBounds.left, -_overlay.scrollableBounds.top, false, true);
    }

    /**
     * Takes all six indexes directly from the scroll view, bypassing the gradual focus update in
     * onScrollChanged.
     */
    private void resetChunkIndexes() {
        // Reset internal chunk indexes
        _topChunkIndex = _scrollView.getChunkIndex(ViewportRegion.TOP);
        _bottomChunkIndex = _scrollView.getChunkIndex(ViewportRegion.BOTTOM);
        _leftChunkIndex = _scrollView.getChunkIndex(ViewportRegion.LEFT);
        _rightChunkIndex = _scrollView.getChunkIndex(ViewportRegion.RIGHT);
        _horizontalFocusChunkIndex = _scrollView.getChunkIndex(ViewportRegion.INNER_HORIZONTAL);
        _verticalFocusChunkIndex = _scrollView.getChunkIndex(ViewportRegion.INNER_VERTICAL);

        // Only the right and bottom bounds are checked; a focus past either one throws, with the
        // whole range in the message.
        if (_horizontalFocusChunkIndex > _rightChunkIndex) {
            throw new IllegalStateException("Horizontal focus " + _horizontalFocusChunkIndex + " did not fall between " + _leftChunkIndex + " and " + _rightChunkIndex);
        } else if (_verticalFocusChunkIndex > _bottomChunkIndex) {
            throw new IllegalStateException("Vertical focus " + _verticalFocusChunkIndex + " did not fall between " + _topChunkIndex + " and " + _bottomChunkIndex);
        }
    }

    /**
     * Visible content is loaded first so _inViewContent is current before loadDisplayedContent
     * carries those children over unchanged and reassigns the rest with the new layer counts.
     */
    private void setWindowSize(Window windowSize) {
        _window = windowSize;
        loadVisibleContent();
        loadDisplayedContent();
    }

    /**
     * The focus chunk moves only when a viewport edge passes it. Focus 2 with the viewport
     * spanning chunks 2 to 3 stays 2; once the left edge reaches chunk 3 the focus becomes 3, and
     * the other axis is re-read from the inner region.
     */
    @Override
    public void onScrollChanged(View view, int left, int top, int oldLeft, int oldTop) {
        boolean chunkFocusChanged = false;

        // Check the left and right, then the top and bottom
        int newLeftChunkIndex = _scrollView.getChunkIndex(ViewportRegion.LEFT);
        int newRightChunkIndex = _scrollView.getChunkIndex(ViewportRegion.RIGHT);

        // If we cross a scroll chunk, which usually is synonymous
        // with a single layer of overlays, in the horizontal direction, we
        // update the focus layer
        if (newLeftChunkIndex > _horizontalFocusChunkIndex) {
            _horizontalFocusChunkIndex = newLeftChunkIndex;
            _verticalFocusChunkIndex = _scrollView.getChunkIndex(ViewportRegion.INNER_VERTICAL);
            chunkFocusChanged = true;
        } else if (newRightChunkIndex < _horizontalFocusChunkIndex) {
            _horizontalFocusChunkIndex = newRightChunkIndex;
            _verticalFocusChunkIndex = _scrollView.getChunkIndex(ViewportRegion.INNER_VERTICAL);
            chunkFocusChanged = true;
        }

        // The vertical check runs after the horizontal one and, when it fires, overwrites the
        // horizontal focus with the inner horizontal chunk.
        int newTopChunkIndex = _scrollView.getChunkIndex(ViewportRegion.TOP);
        int newBottomChunkIndex = _scrollView.getChunkIndex(ViewportRegion.BOTTOM);

        if (newTopChunkIndex > _verticalFocusChunkIndex) {
            _verticalFocusChunkIndex = newTopChunkIndex;
            _horizontalFocusChunkIndex = _scrollView.getChunkIndex(ViewportRegion.INNER_HORIZONTAL);
            chunkFocusChanged = true;
        } else if (newBottomChunkIndex < _verticalFocusChunkIndex) {
            _verticalFocusChunkIndex = newBottomChunkIndex;
            _horizontalFocusChunkIndex = _scrollView.getChunkIndex(ViewportRegion.INNER_HORIZONTAL);
            chunkFocusChanged = true;
        }

        boolean windowChanged = false;
        // Any single edge change updates all four stored edges together.
        if (newLeftChunkIndex != _leftChunkIndex
                || newRightChunkIndex != _rightChunkIndex
                || newTopChunkIndex != _topChunkIndex
                || newBottomChunkIndex != _bottomChunkIndex) {
            _leftChunkIndex = newLeftChunkIndex;
            _rightChunkIndex = newRightChunkIndex;
            _topChunkIndex = newTopChunkIndex;
            _bottomChunkIndex = newBottomChunkIndex;
            windowChanged = true;
        }

        // Edge changes only alter which children are visible; the full lifecycle reassignment runs
        // only when the focus chunk changes.
        if (windowChanged) {
            loadVisibleContent();
        }

        if (chunkFocusChanged) {
            loadDisplayedContent();
        }
    }

    /**
     * Left empty; all tracking happens on each position change in onScrollChanged.
     */
    @Override
    public void onScrollEnd(Direction horizontalDirection, Direction verticalDirection) {

    }

    @Override
    public void onImmediateScreenEnter() {
        DpsLog.d(DpsLogCategory.ARTICLE_VIEW, "onImmediateScreenEnter %s : %d : %s", getClass().getSimpleName(),
                hashCode(), _overlay.id);

        // getVisibleContent creates and places children for visible chunks, so this call may add
        // views as well as list them.
        List<Overlay> newContent = getVisibleContent();

        // Forwards the enter event only to visible children that listen for it.
        for (int i = 0; i < newContent.size(); i++) {
            Overlay overlay = newContent.get(i);
            IOverlayView content = _addedContent.get(overlay);
            if (content instanceof OnImmediateScreenChangeListener) {
                ((OnImmediateScreenChangeListener)content).onImmediateScreenEnter();
            }
        }
    }

    @Override
    public void onImmediateScreenExit() {
        // Nothing to do right now
    }

    /**
     * Diffs the current visible list against _inViewContent: children that left get an exit event
     * and are dropped, and new ones get an enter event and are moved to IN_VIEW if needed.
     */
    private void loadVisibleContent() {
        // Only the IN_VIEW window has an in-view layer; in every other window the set is emptied
        // without exit events.
        if (_window.inView < 1) {
            _inViewContent.clear();
            return;
        }

        List<Overlay> newContent = getVisibleContent();

        // Pass up onImmediateScreenEnter/Exit events for everything in view
        Overlay[] loadedOverlays = _inViewContent.keySet().toArray(new Overlay[_inViewContent.size()]);
        // Copied to an array because entries are removed from the map inside the loop.
        for (Overlay overlay : loadedOverlays) {
            if (!newContent.contains(overlay)) {
                IOverlayView content = _inViewContent.get(overlay);
                if (content instanceof OnImmediateScreenChangeListener) {
                    ((OnImmediateScreenChangeListener)content).onImmediateScreenExit();
                }
                _inViewContent.remove(overlay);
            }
        }

        for (int i = 0; i < newContent.size(); i++) {
            Overlay overlay = newContent.get(i);
            IOverlayView content = _inViewContent.get(overlay);

            // Check if overlay was not previously visible but is now visible
            if (content == null) {
                // Every entry in newContent was found in _addedContent by getVisibleContent, so
                // this lookup returns the child.
                IOverlayView displayedContent = _addedContent.get(overlay);

                if (displayedContent instanceof OnImmediateScreenChangeListener) {
                    ((OnImmediateScreenChangeListener)displayedContent).onImmediateScreenEnter();
                }

                // Skips onInView for children already put in view, for example by
                // loadDisplayedContent.
                if (displayedContent.getLifecycleDelegate().getLifecycleState() != LifecycleState.IN_VIEW) {
                    displayedContent.getLifecycleDelegate().onInView();
                }

                _inViewContent.put(overlay, displayedContent);
            }
        }
    }

    /**
     * Return list of overlays which are currently considered "visible"
     *
     * @return list of visible content
     */
    private List<Overlay> getVisibleContent() {
        // A list keeps first-seen order; the contains check drops overlays that are listed in more
        // than one chunk.
        List<Overlay> newContent = new ArrayList<>();

        for (int horizontalIndex = _leftChunkIndex; horizontalIndex <= _rightChunkIndex; horizontalIndex++) {

            for (int verticalIndex = _topChunkIndex; verticalIndex <= _bottomChunkIndex; verticalIndex++) {

                // The grid is indexed [horizontal][vertical]; a null cell holds no overlays.
                Overlay[] overlays = _overlay.overlayChunkGrid[horizontalIndex][verticalIndex];

                if (overlays == null) {
                    continue;
                }

                // Create and place any new overlays so we can check for
                // content availability
                createAndPlaceOverlays(overlays);

                // Overlays whose child could not be created, because the factory returned null or
                // the bounds were missing, never enter _addedContent and are left out.
                for (Overlay overlay : overlays) {

                    // If we have content and it's not already in the visible
                    // content list, add it
                    if (_addedContent.containsKey(overlay) && !newContent.contains(overlay)) {
                        newContent.add(overlay);
                    }

                }

            }

        }

        return newContent;
    }

    /**
     * Rebuilds the set of created children around the focus chunk, gives each one a lifecycle
     * state by its layer, and unloads every child outside that two-layer radius.
     */
    private void loadDisplayedContent() {
        Map<Overlay, IOverlayView> newAddedContent = new HashMap<>();

        // These are cumulative outer layer limits. For IN_VIEW they are 0, 1, 2, 2: layer 0 is in
        // view, 1 near, 2 far, with no outside layer. For NEAR they are -1, 0, 1, 2.
        int inViewLayerCount = _window.inView - 1;
        int nearLayerCount = inViewLayerCount + _window.near;
        int farLayerCount = nearLayerCount + _window.far;
        int outsideLayerCount = farLayerCount + _window.outside;

        WindowLocation currentWindowPosition = _lifecycleDelegate.getWindowLocation();

        // Determine how deep into the content grid we must be in each
        // direction
        int lowerXIndex = Math.max(0, _horizontalFocusChunkIndex - outsideLayerCount);
        // Clamped to the grid, so the scan covers the focus plus or minus two chunks, at most a 5
        // by 5 block.
        int upperXIndex = Math.min(_horizontalChunkCount - 1, _horizontalFocusChunkIndex + outsideLayerCount);
        int lowerYIndex = Math.max(0, _verticalFocusChunkIndex - outsideLayerCount);
        int upperYIndex = Math.min(_verticalChunkCount - 1, _verticalFocusChunkIndex + outsideLayerCount);

        for (int i = lowerXIndex; i <= upperXIndex; i++) {
            for (int j = lowerYIndex; j <= upperYIndex; j++) {
                Overlay[] overlays = _overlay.overlayChunkGrid[i][j];

                if (overlays == null || overlays.length == 0) {
                    continue;
                }

                // Create and place any new overlays, but don't do anything
                // with them until we know whether they're near-content
                createAndPlaceOverlays(overlays);

                // The layer is the larger axis distance, so a square ring of chunks shares one
                // layer: focus (2,2) and chunk (4,1) give max(2,1) = 2.
                int distanceFromFocusX = Math.abs(_horizontalFocusChunkIndex - i);
                int distanceFromFocusY = Math.abs(_verticalFocusChunkIndex - j);
                final int layer = Math.max(distanceFromFocusX, distanceFromFocusY);

                for (Overlay overlay : overlays) {
                    // If we created a child view controller, hold onto it in
                    // case we need to visually append it
                    IOverlayView content = _addedContent.get(overlay);

                    if (content == null) {
                        // Either we couldn't get content for this overlay or
                        // something has gone wrong, so skip to the next one
                        continue;
                    }

                    // If this overlay was previously displayed, regardless of
                    // what window it was in, just transfer it to the new set
                    // and keep the same state
                    if (_inViewContent.containsKey(overlay)) {
                        // Children in the in-view set are carried over with no lifecycle call and
                        // keep whatever state they have.
                        newAddedContent.put(overlay, content);

                        continue;
                    }

                    IContentLifecycle contentLifecycle = content.getLifecycleDelegate();

                    // The containsKey checks skip an overlay already handled through another chunk
                    // in this pass, so each child gets at most one lifecycle call, from the first
                    // chunk that lists it.
                    if (layer <= inViewLayerCount) {
                        // To get here means that we're either already
                        // displaying it in our newAddedContent map or that it
                        // wasn't visible before

                        if (!newAddedContent.containsKey(overlay)) {
                            newAddedContent.put(overlay, content);

                            if (contentLifecycle.getLifecycleState() != LifecycleState.IN_VIEW) {
                                contentLifecycle.onInView();
                            }
                        }
                    } else if (layer <= nearLayerCount) {
                        if (!newAddedContent.containsKey(overlay)) {
                            newAddedContent.put(overlay, content);
                            // Distance is counted from the first near layer: in the IN_VIEW window
                            // layer 1 gives 1 - 1 = 0, and in the NEAR window layer 0 gives 0.
                            contentLifecycle.onNear(layer - _window.inView, currentWindowPosition);
                        }
                    } else if (layer <= farLayerCount) {
                        if (!newAddedContent.containsKey(overlay)) {
                            newAddedContent.put(overlay, content);
                            // Counted from the first far layer: IN_VIEW layer 2 gives 2 - 1 - 1 =
                            // 0, and NEAR layer 1 gives 1 - 0 - 1 = 0.
                            contentLifecycle.onFar(layer - _window.inView - _window.near, currentWindowPosition);
                        }
                    } else if (layer <= outsideLayerCount) {
                        // Only the NEAR, FAR and OUTSIDE windows have outside layers.
                        if (!newAddedContent.containsKey(overlay)) {
                            newAddedContent.put(overlay, content);
                            contentLifecycle.onOutside();
                        }
                    }
                }
            }
        }

        // Any overlays which are still in our added content map but not
        // inside this window should be removed from that content map and be
        // removed as subviews
        Overlay[] currentOverlays = _addedContent.keySet().toArray(new Overlay[_addedContent.size()]);
        // Unloading removes entries from the old _addedContent, so keys are copied first; each
        // unload also drops the child from the in-view set and sends onExitFar.
        for (Overlay overlay : currentOverlays) {
            if (!newAddedContent.containsKey(overlay)) {
                removeAndUnloadOverlay(overlay);
            }
        }

        // At this point our content map has been updated to represent the
        // new set of added content
        _addedContent = newAddedContent;
    }

    /**
     * Reverse order plus reuse of the last returned index keeps array order as stacking order.
     * With five existing children and overlays [A, B, C], C goes in at 5, B at 5 pushes C to 6,
     * and A at 5 leaves A under B under C.
     */
    private void createAndPlaceOverlays(Overlay[] overlays) {
        // -1 means append on top; the value is kept unchanged past overlays that could not be
        // placed.
        int previousZLevel = -1;

        // Note, we iterate from the end to the beginning to ensure that we
        // honor z-indexing (the last overlay is declared on top, so we want
        // to put it into the view hierarchy first). DON'T ITERATE ACROSS THE
        // ARRAY TO PLACE OVERLAYS
        for (int i = overlays.length - 1; i >= 0; i--) {
            int newZLevel = createAndPlaceOverlay(overlays[i], previousZLevel);
            if (newZLevel != -1) {
                previousZLevel = newZLevel;
            }
        }
    }

    /**
     * Create and place an overlay in the scroll view if it hasn't been
     * created before.
     *
     * @param previousZLevel The z level of the previous overlay that was
     *            created and placed
     *
     * @return int z level of new content
     */
    private int createAndPlaceOverlay(Overlay overlay, int previousZLevel) {
        // -1 is the only negative level allowed.
        if (previousZLevel < -1) {
            throw new IllegalArgumentException("Unsupported z level " + previousZLevel);
        }

        // Check if the overlay view controller was already created
        if (_addedContent.containsKey(overlay)) {
            // Existing children keep their place, so report their current
            // z level
            IOverlayView content = _addedContent.get(overlay);
            View contentView = content.getView();

            // Returns the child's current index, so the next, lower overlay is inserted beneath
            // it.
            return _scrollView.getContentView().indexOfChild(contentView);
        }

        // This view is passed as the data store the new child will use.
        IOverlayView content = _overlayFactory.contentForOverlay(_context, _article, overlay, _anchorScalingFactor, this);
        if (content == null) {
            return -1;
        }

        // A child without bounds is neither placed nor kept, and -1 is returned as for failed
        // creation.
        if (overlay.bounds == null) {
            DpsLog.d(DpsLogCategory.ARTICLE_VIEW, "Missing bounds for overlay %s", overlay.id);
            return -1;
        }

        View contentView = content.getView();

        // Set view size and position
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(overlay.bounds.width(), overlay.bounds.height());
        // Margins are relative to the scrollable content's origin: bounds left 1200 with
        // scrollable left 200 gives a left margin of 1000.
        layoutParams.leftMargin = overlay.bounds.left - _overlay.scrollableBounds.left;
        layoutParams.topMargin = overlay.bounds.top - _overlay.scrollableBounds.top;

        contentView.setLayoutParams(layoutParams);

        // If no z level is indicated, add it up top
        int newZLevel = previousZLevel;
        if (newZLevel == -1) {
            newZLevel = _scrollView.getContentView().getChildCount();
        }

        // Add overlay as new subview
        _scrollView.addView(contentView, newZLevel);

        // Hold onto new child view
        _addedContent.put(overlay, content);

        // onFocus only reached the children that existed at that moment, so a child created while
        // the parent is focused gets focus here.
        if (_lifecycleDelegate.isFocused()) {
            content.getLifecycleDelegate().onFocus();
        }

        return newZLevel;
    }

    /**
     * Remove an overlay from the scrollView and unload it
     */
    private void removeAndUnloadOverlay(Overlay overlay) {
        // Overlays that are not in the map are ignored, so repeated calls have no further effect.
        if (_addedContent.containsKey(overlay)) {
            _inViewContent.remove(overlay);

            IOverlayView content = _addedContent.remove(overlay);

            View contentView = content.getView();
            _scrollView.removeView(contentView);
            // The child is told to exit only after its view has been detached from the scroll
            // view.
            content.getLifecycleDelegate().onExitFar();
        }
    }

    @Override
    public void storeDataForOverlay(Overlay overlay, Object data) {
        // Storing null deletes the entry rather than keeping a null value.
        if (data != null) {
            _overlayDataStore.put(overlay, data);
        } else {
            _overlayDataStore.remove(overlay);
        }
    }

    @Override
    public Object retrieveDataForOverlay(Overlay overlay) {
        return _overlayDataStore.get(overlay);
    }

    /**
     * The scroll view is the root handed to the parent; the children live inside its content view.
     */
    @Override
    public View getView() {
        return _scrollView;
    }

    /**
     * Passes the layer type to every child without stopping early and reports whether any child
     * accepted it.
     */
    @Override
    public boolean setLayerType(int layerType) {
        boolean chainedLayerType = false;

        for (IOverlayView kid : _addedContent.values()) {
            if (kid.setLayerType(layerType)) {
                chainedLayerType = true;
            }
        }

        return chainedLayerType;
    }

    /**
     * Estimates memory for the given state from already-created children only, using the current
     * focus chunk and the same layering as loadDisplayedContent.
     */
    @Override
    public int getMemoryEstimate(LifecycleState state) {
        Window windowSize;

        switch (state) {
            case IN_VIEW:
                windowSize = Window.IN_VIEW;
                break;
            case NEAR:
                windowSize = Window.NEAR;
                break;
            case FAR:
                windowSize = Window.FAR;
                break;
            case OUTSIDE:
            // No memory is counted for the outside and exit states.
            case EXIT_FAR:
                return 0;
            default:
                throw new IllegalArgumentException("Unhandled state: " + state);
        }

        int memoryTotal = 0;

        Map<Overlay, IOverlayView> countedContent = new HashMap<>();

        // Base memory cost on existing overlay content for this window size
        int inViewLayerCount = windowSize.inView - 1;
        // Outside layers are not counted, so the scan reaches farLayerCount chunks from the focus:
        // 2 for IN_VIEW, 1 for NEAR and 0 for FAR, which is the focus chunk alone.
        int nearLayerCount = inViewLayerCount + windowSize.near;
        int farLayerCount = nearLayerCount + windowSize.far;

        // Determine how deep into the content grid we must be in each
        // direction
        int lowerXIndex = Math.max(0, _horizontalFocusChunkIndex - farLayerCount);
        int upperXIndex = Math.min(_horizontalChunkCount - 1, _horizontalFocusChunkIndex + farLayerCount);
        int lowerYIndex = Math.max(0, _verticalFocusChunkIndex - farLayerCount);
        int upperYIndex = Math.min(_verticalChunkCount - 1, _verticalFocusChunkIndex + farLayerCount);

        for (int i = lowerXIndex; i <= upperXIndex; i++) {
            for (int j = lowerYIndex; j <= upperYIndex; j++) {
                Overlay[] overlays = _overlay.overlayChunkGrid[i][j];

                if (overlays == null || overlays.length == 0) {
                    continue;
                }

                int distanceFromFocusX = Math.abs(_horizontalFocusChunkIndex - i);
                int distanceFromFocusY = Math.abs(_verticalFocusChunkIndex - j);
                final int layer = Math.max(distanceFromFocusX, distanceFromFocusY);

                for (Overlay overlay : overlays) {
                    IOverlayView overlayView = _addedContent.get(overlay);
                    if (overlayView == null) {
                        continue;
                    }

                    // Please note, that we don't count any memory that
                    // could be reclaimed by middle/top layers in the
                    // calculation

                    if (layer <= inViewLayerCount) {
                        // Each child is counted once even if several chunks list it, using its own
                        // estimate for the state its layer would receive.
                        if (!countedContent.containsKey(overlay)) {
                            countedContent.put(overlay, overlayView);
                            memoryTotal += overlayView.getMemoryEstimate(LifecycleState.IN_VIEW);
                        }
                    } else if (layer <= nearLayerCount) {
                        if (!countedContent.containsKey(overlay)) {
                            countedContent.put(overlay, overlayView);
                            memoryTotal += overlayView.getMemoryEstimate(LifecycleState.NEAR);
                        }
                    } else if (layer <= farLayerCount) {
                        if (!countedContent.containsKey(overlay)) {
                            countedContent.put(overlay, overlayView);
                            memoryTotal += overlayView.getMemoryEstimate(LifecycleState.FAR);
                        }
                    }
                }
            }
        }

        return memoryTotal;
    }

    @Override
    public Overlay getData() {
        return _overlay;
    }

    @Override
    public Article getArticle() {
        return _article;
    }

    @Override
    public IContentLifecycle getLifecycleDelegate() {
        return _lifecycleDelegate;
    }

}

package com.cynovia.sitibv.dpp.russianews.browseview;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.cynovia.sitibv.dpp.russianews.analytics.ArticleEvents;
import com.cynovia.sitibv.dpp.russianews.analytics.BannerEvents;
import com.cynovia.sitibv.dpp.russianews.analytics.CollectionEvents;
import com.cynovia.sitibv.dpp.russianews.browseview.view.BrowseView;
import com.cynovia.sitibv.dpp.russianews.collectionview.controller.BrowseViewController;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.model.Article;
import com.cynovia.sitibv.dpp.russianews.model.Banner;
import com.cynovia.sitibv.dpp.russianews.model.Card;
import com.cynovia.sitibv.dpp.russianews.model.CardMatrix;
import com.cynovia.sitibv.dpp.russianews.model.CardTemplate;
import com.cynovia.sitibv.dpp.russianews.model.Collection;
import com.cynovia.sitibv.dpp.russianews.model.ContentElement;
import com.cynovia.sitibv.dpp.russianews.model.joins.CollectionElement;
import com.cynovia.sitibv.dpp.russianews.operation.OperationState;
import com.cynovia.sitibv.dpp.russianews.operation.collection.CollectionLoadMoreElementsOperation;
import com.cynovia.sitibv.dpp.russianews.operation.exceptions.OperationException;
import com.cynovia.sitibv.dpp.russianews.signal.collection.ISignalingPagedChunk;
import com.cynovia.sitibv.dpp.russianews.utils.NetworkUtils;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Lays out the cards of a BrowseView by their CardMatrix cells and scrolls them vertically.
 *
 * A card at (row, column) spanning w x h cells starts at the grid's left edge + column x (cell width +
 * gutter) and top margin + row x (cell height + gutter), and covers its cells and the gutters
 * between them; the card's own margins are inside that area. The adapter's last item, the activity
 * indicator, sits under the last row while the collection's leading chunk has more pages, and
 * showing it loads the next page when the device is online.
 *
 * While the browse view is focused, each card that comes into view is reported once as an
 * impression of its article, banner or collection; focusing again starts a new round.
 */
public class BrowseViewLayoutManager extends RecyclerView.LayoutManager {

    private final ThreadUtils _threadUtils;
    private final BackgroundExecutor _executor;
    private final NetworkUtils _networkUtils;
    private final CollectionEvents _collectionEvents;
    private final ArticleEvents _articleEvents;
    private final BannerEvents _bannerEvents;
    private final BrowseViewController _controller;

    private BrowseView _browseView = null;
    private CardAdapter _adapter = null;

    /**
     * Item rectangles in content coordinates, by adapter position; null for an item not laid out.
     */
    private final List<Rect> _itemRects = new ArrayList<>();
    private int _cardCount = 0;
    private int _contentHeight = 0;
    private int _indicatorHeight = 0;
    private int _scrollOffset = 0;

    private boolean _isFocused = false;
    private final Set<CollectionElement> _trackedImpressions = new HashSet<>();
    private final AtomicBoolean _isLoadMoreRequested = new AtomicBoolean(false);

    private final Runnable _requestLayoutRunnable = new Runnable() {
        @Override
        public void run() {
            requestLayout();
        }
    };

    public BrowseViewLayoutManager(ThreadUtils threadUtils, BackgroundExecutor executor, NetworkUtils networkUtils,
                                   CollectionEvents collectionEvents, ArticleEvents articleEvents,
                                   BannerEvents bannerEvents, BrowseViewController controller) {
        _threadUtils = threadUtils;
        _executor = executor;
        _networkUtils = networkUtils;
        _collectionEvents = collectionEvents;
        _articleEvents = articleEvents;
        _bannerEvents = bannerEvents;
        _controller = controller;
    }

    /**
     * The browse view has come into focus: the cards in view and those shown later are reported.
     */
    public void onFocus() {
        _threadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _isFocused = true;
                _trackedImpressions.clear();
                for (int i = 0; i < getChildCount(); i++) {
                    int position = getPosition(getChildAt(i));
                    if (position < _cardCount) {
                        trackImpression(_adapter.getCardMatrix().get(position));
                    }
                }
            }
        });
    }

    public void onUnfocus() {
        _threadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _isFocused = false;
            }
        });
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        _browseView = (BrowseView) view;
    }

    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        super.onAdapterChanged(oldAdapter, newAdapter);
        _adapter = (CardAdapter) newAdapter;
        _scrollOffset = 0;
        _indicatorHeight = 0;
        _trackedImpressions.clear();
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        computeLayout(state);
        if (_itemRects.isEmpty()) {
            return;
        }

        _scrollOffset = Math.max(0, Math.min(_scrollOffset, getMaxScrollOffset()));
        fill(recycler);

        _controller.onLayoutManagerLayoutChildrenFinished();
    }

    @Override
    public boolean canScrollVertically() {
        return _contentHeight > getHeight();
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int newOffset = Math.max(0, Math.min(_scrollOffset + dy, getMaxScrollOffset()));
        int scrolled = newOffset - _scrollOffset;
        if (scrolled != 0) {
            _scrollOffset = newOffset;
            offsetChildrenVertical(-scrolled);
            fill(recycler);
        }
        return scrolled;
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        return _scrollOffset;
    }

    @Override
    public int computeVerticalScrollExtent(RecyclerView.State state) {
        return getHeight();
    }

    /**
     * The whole content height; DpsRecyclerView clamps a scroll against it less the extent.
     */
    @Override
    public int computeVerticalScrollRange(RecyclerView.State state) {
        return _contentHeight;
    }

    private int getMaxScrollOffset() {
        return Math.max(0, _contentHeight - getHeight());
    }

    /**
     * Works out every item's rectangle from the matrix and the browse view's cell metrics. Nothing
     * is laid out before the browse view knows its cell width.
     */
    private void computeLayout(RecyclerView.State state) {
        _itemRects.clear();
        _cardCount = 0;
        _contentHeight = 0;

        int itemCount = state.getItemCount();
        BrowseView browseView = _browseView;
        if (_adapter == null || browseView == null || itemCount == 0 || browseView.getCellWidth() <= 0) {
            return;
        }

        CardMatrix matrix = _adapter.getCardMatrix();
        int cellWidth = browseView.getCellWidth();
        int cellHeight = browseView.getCellHeight();
        int gutter = browseView.getGutterPx();
        int lateralMargin = browseView.getLateralMarginPx();
        int topMargin = browseView.getTopMarginPx();
        // With lateral margins, the pixels the cells leave over are split between the two sides,
        // as the browse view's measure works out.
        int gridWidth = matrix.getWidth() * cellWidth + (matrix.getWidth() - 1) * gutter + 2 * lateralMargin;
        int gridLeft = lateralMargin + (lateralMargin > 0 ? Math.max(0, (getWidth() - gridWidth) / 2) : 0);

        // The matrix may hold cards the adapter has not announced yet, or fewer after a clear.
        _cardCount = Math.min(itemCount - 1, matrix.getCount());
        int bottom = topMargin;
        for (int position = 0; position < itemCount - 1; position++) {
            Rect rect = null;
            if (position < _cardCount) {
                Card card = matrix.get(position);
                CardMatrix.MatrixIndex location = card.getLocation();
                CardTemplate template = card.getTemplate();
                if (location != null && template != null) {
                    int columns = template.getWidth() == -1 ? matrix.getWidth() : Math.max(1, template.getWidth());
                    int rows = Math.max(1, template.getHeight());
                    int left = gridLeft + location.column * (cellWidth + gutter);
                    int top = topMargin + location.row * (cellHeight + gutter);
                    rect = new Rect(left, top, left + columns * cellWidth + (columns - 1) * gutter,
                            top + rows * cellHeight + (rows - 1) * gutter);
                    bottom = Math.max(bottom, rect.bottom + gutter);
                }
            }
            _itemRects.add(rect);
        }

        Rect indicatorRect = null;
        if (hasMorePages()) {
            indicatorRect = new Rect(lateralMargin, bottom, getWidth() - lateralMargin, bottom + _indicatorHeight);
            // counted as one pixel until measured, so that scrolling to the end brings it into view
            bottom += Math.max(1, _indicatorHeight);
        }
        _itemRects.add(indicatorRect);
        _contentHeight = bottom;
    }

    /**
     * Recycles the items that left the viewport and adds the ones that came into it.
     */
    private void fill(RecyclerView.Recycler recycler) {
        int viewTop = _scrollOffset;
        int viewBottom = _scrollOffset + getHeight();
        boolean[] attached = new boolean[_itemRects.size()];

        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            int position = getPosition(child);
            if (position < _itemRects.size() && isInView(position, viewTop, viewBottom)) {
                attached[position] = true;
            } else {
                removeAndRecycleView(child, recycler);
            }
        }

        for (int position = 0; position < _itemRects.size(); position++) {
            if (!attached[position] && isInView(position, viewTop, viewBottom)) {
                View view = recycler.getViewForPosition(position);
                addView(view);
                if (position < _cardCount) {
                    layoutCard(view, _itemRects.get(position));
                    trackImpression(_adapter.getCardMatrix().get(position));
                } else {
                    layoutIndicator(view, _itemRects.get(position));
                    requestLoadMore();
                }
            }
        }
    }

    /**
     * The indicator counts as one pixel high until it has been measured.
     */
    private boolean isInView(int position, int viewTop, int viewBottom) {
        Rect rect = _itemRects.get(position);
        if (rect == null) {
            return false;
        }
        int bottom = Math.max(rect.bottom, rect.top + 1);
        return rect.top < viewBottom && bottom > viewTop;
    }

    private void layoutCard(View view, Rect rect) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
        view.measure(
                View.MeasureSpec.makeMeasureSpec(Math.max(0, rect.width() - params.leftMargin - params.rightMargin), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(Math.max(0, rect.height() - params.topMargin - params.bottomMargin), View.MeasureSpec.EXACTLY));
        // A card sets its template's margins while it measures, so they are read again here.
        params = (RecyclerView.LayoutParams) view.getLayoutParams();
        int left = rect.left + params.leftMargin;
        int top = rect.top - _scrollOffset + params.topMargin;
        layoutDecorated(view, left, top, left + view.getMeasuredWidth(), top + view.getMeasuredHeight());
    }

    private void layoutIndicator(View view, Rect rect) {
        int height = view.getLayoutParams().height;
        view.measure(View.MeasureSpec.makeMeasureSpec(Math.max(0, rect.width()), View.MeasureSpec.EXACTLY),
                height >= 0 ? View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
                        : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        height = view.getMeasuredHeight();
        if (height != _indicatorHeight) {
            _contentHeight = rect.top + Math.max(1, height);
            _indicatorHeight = height;
            rect.bottom = rect.top + height;
        }
        int top = rect.top - _scrollOffset;
        layoutDecorated(view, rect.left, top, rect.right, top + height);
    }

    private boolean hasMorePages() {
        Collection collection = _adapter.getCollection();
        ISignalingPagedChunk chunk = collection == null ? null : collection.getLeadingChunk();
        return chunk != null && !chunk.isComplete();
    }

    /**
     * Loads the leading chunk's next page on the executor, one request at a time. A completed load
     * lays the page out again, which asks for the following page while the indicator stays in view;
     * a failed one waits for the indicator to be shown again.
     */
    private void requestLoadMore() {
        final Collection collection = _adapter.getCollection();
        final ISignalingPagedChunk chunk = collection == null ? null : collection.getLeadingChunk();
        if (chunk == null || chunk.isComplete() || !_networkUtils.isOnline()
                || !_isLoadMoreRequested.compareAndSet(false, true)) {
            return;
        }

        _executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean completed = false;
                try {
                    CollectionLoadMoreElementsOperation operation = collection.loadMoreElements(chunk, ISignalingPagedChunk.LoadMoreOption.NEXT);
                    if (operation != null) {
                        operation.waitForCompletion();
                        completed = operation.getState() == OperationState.COMPLETED;
                    }
                } catch (OperationException e) {
                    DpsLog.w(DpsLogCategory.BROWSE_VIEW, "Load more operation exception: %s", e.getMessage());
                } catch (InterruptedException e) {
                    DpsLog.w(DpsLogCategory.BROWSE_VIEW, "Load more operation interrupted: %s", e.getMessage());
                } finally {
                    _isLoadMoreRequested.set(false);
                }

                if (completed) {
                    _threadUtils.runOnUiThread(_requestLayoutRunnable);
                }
            }
        });
    }

    /**
     * Reports the card's impression once per focus, on the executor.
     */
    private void trackImpression(Card card) {
        final CollectionElement element = card.getCollectionElement();
        if (!_isFocused || element == null || !_trackedImpressions.add(element)) {
            return;
        }

        final ContentElement<?> content = card.getContentElement();
        _executor.execute(new Runnable() {
            @Override
            public void run() {
                if (content instanceof Article) {
                    _articleEvents.trackImpression(element);
                } else if (content instanceof Banner) {
                    _bannerEvents.trackImpression(element);
                } else if (content instanceof Collection) {
                    _collectionEvents.trackImpression(element);
                }
            }
        });
    }
}

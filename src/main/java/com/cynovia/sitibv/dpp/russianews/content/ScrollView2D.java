package com.cynovia.sitibv.dpp.russianews.content;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.OverScroller;

import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.collectionview.gesture.DpsGestureDetector;
import com.cynovia.sitibv.dpp.russianews.collectionview.gesture.HasOnDoubleTapListener;
import com.cynovia.sitibv.dpp.russianews.collectionview.gesture.HasOnGestureListener;
import com.cynovia.sitibv.dpp.russianews.collectionview.gesture.HasOnScaleGestureListener;
import com.cynovia.sitibv.dpp.russianews.collectionview.gesture.OnGestureListener;
import com.cynovia.sitibv.dpp.russianews.utils.UiUtils;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils;
import com.cynovia.sitibv.dpp.russianews.utils.factories.ScrollerFactory;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * A pannable, zoomable container. It hosts one content view; views added to the scroll view go
 * into that content view, placed by their margins and sized by their layout params in content
 * units. The content is laid out at the current scale (pixels per content unit), so a child's own
 * coordinates are screen pixels.
 *
 * <p>The scrollable content is a grid of chunks, chunk width times horizontal count by chunk
 * height times vertical count. Scroll positions given to and reported by this view are in content
 * units. Scaled children that are {@link IScalableContent} are told the scale and the part of them
 * that is visible.
 *
 * <p>Gestures come from the app's gesture routing: drags through canScroll/doScroll, flings,
 * pinches through the scale listener and taps through the double-tap listener.
 */
public class ScrollView2D extends ViewGroup implements OnGestureListener, HasOnGestureListener,
        HasOnDoubleTapListener, HasOnScaleGestureListener {

    /**
     * Which way a finished scroll moved the viewport over the content.
     */
    public enum Direction {
        NONE, UP, DOWN, LEFT, RIGHT
    }

    /**
     * NONE stops wherever the gesture ends.
     */
    public enum SnappingType {
        NONE
    }

    /**
     * NONE stops a fling at the content edge; ELASTIC lets it run past the edge and spring back.
     */
    public enum OverscrollType {
        NONE, ELASTIC
    }

    /**
     * Parts of the viewport whose chunk index can be asked for: an edge, or the middle of an axis.
     */
    public enum ViewportRegion {
        LEFT, RIGHT, TOP, BOTTOM, INNER_HORIZONTAL, INNER_VERTICAL
    }

    public interface ScrollListener {
        /**
         * The viewport's top left moved; all values are in content units.
         */
        void onScrollChanged(View view, int left, int top, int oldLeft, int oldTop);

        /**
         * A scroll gesture, fling or animation has come to rest.
         */
        void onScrollEnd(Direction horizontalDirection, Direction verticalDirection);
    }

    /**
     * Taps on the scroll view. A listener that consumes a double tap stops the double-tap zoom.
     */
    public static class ScrollView2DGestureListener implements GestureDetector.OnDoubleTapListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return false;
        }
    }

    /**
     * Without explicit limits, zooming goes from the anchor scale up to this many times it.
     */
    private static final float DEFAULT_MAX_ZOOM = 4f;
    /**
     * A double tap at the anchor scale zooms in by this factor, within the limits.
     */
    private static final float DOUBLE_TAP_ZOOM = 2f;

    private enum ScaleMode {
        /** The scale is set by setScalingFactor. */
        FIXED,
        /** One chunk fills the view. */
        FIT,
        /** The scale stays within setScalingLimits. */
        LIMITS
    }

    @Inject ThreadUtils _threadUtils;
    @Inject DpsGestureDetector _gestureDetector;
    @Inject ScrollerFactory _scrollerFactory;

    private final ContentView _contentView;
    private final OverScroller _scroller;
    private final List<ScrollListener> _scrollListeners = new ArrayList<ScrollListener>();
    private ScrollView2DGestureListener _gestureListener = null;

    private int _chunkWidth = 0;
    private int _chunkHeight = 0;
    private float _horizontalChunkCount = 1f;
    private float _verticalChunkCount = 1f;

    private ScaleMode _scaleMode = ScaleMode.FIXED;
    private float _scale = 1f;
    private float _anchorScale = 1f;
    private float _minScale = 1f;
    private float _maxScale = DEFAULT_MAX_ZOOM;
    private boolean _limitsRelativeToContent = false;
    private float _limitMin = 1f;
    private float _limitMax = 1f;
    private float _limitInitial = 1f;

    private boolean _scrollingEnabled = true;
    private boolean _scalingEnabled = true;
    private boolean _doubletapEnabled = true;
    private OverscrollType _verticalOverscrollType = OverscrollType.ELASTIC;

    /**
     * Viewport top left in content units.
     */
    private float _scrollX = 0f;
    private float _scrollY = 0f;
    /**
     * The viewport size to assume until the view has been laid out.
     */
    private final Rect _assumedViewport = new Rect();

    private boolean _inMotion = false;
    private float _motionStartX = 0f;
    private float _motionStartY = 0f;

    private final Runnable _sizeChangedRunnable = new Runnable() {
        @Override
        public void run() {
            final int left = Math.round(_scrollX);
            final int top = Math.round(_scrollY);
            // What is visible changed although the position did not, so listeners hear about it.
            for (ScrollListener listener : new ArrayList<ScrollListener>(_scrollListeners)) {
                listener.onScrollChanged(ScrollView2D.this, left, top, left, top);
            }
            notifyChildrenOfScale(true);
        }
    };

    public ScrollView2D(Context context, AttributeSet attrs) {
        super(context, attrs);
        MainApplication.getApplication().getApplicationGraph().inject(this);

        _scroller = _scrollerFactory.createOverScroller(context);
        _contentView = new ContentView(context);
        super.addView(_contentView, -1, generateDefaultLayoutParams());
        setWillNotDraw(false);
    }

    /**
     * The view that holds the scrolled children.
     */
    public ViewGroup getContentView() {
        return _contentView;
    }

    public void addScrollListener(ScrollListener listener) {
        if (!_scrollListeners.contains(listener)) {
            _scrollListeners.add(listener);
        }
    }

    public void setGestureListener(ScrollView2DGestureListener listener) {
        _gestureListener = listener;
    }

    public void setScrollingEnabled(boolean enabled) {
        _scrollingEnabled = enabled;
    }

    public void setScalingEnabled(boolean enabled) {
        _scalingEnabled = enabled;
    }

    public void setDoubletapEnabled(boolean enabled) {
        _doubletapEnabled = enabled;
    }

    public void setVerticalOverscrollType(OverscrollType type) {
        _verticalOverscrollType = type;
    }

    /**
     * Sets the content grid. With fitChunkToView, the scale is the one at which a chunk fills the
     * view, until scaling limits are set.
     */
    public void setDimensionsOfScrollableContent(SnappingType snappingType, int chunkWidth, float horizontalChunkCount,
                                                 int chunkHeight, float verticalChunkCount, boolean fitChunkToView) {
        _chunkWidth = chunkWidth;
        _horizontalChunkCount = horizontalChunkCount;
        _chunkHeight = chunkHeight;
        _verticalChunkCount = verticalChunkCount;
        if (fitChunkToView) {
            _scaleMode = ScaleMode.FIT;
        }
        applyScaleMode(true);
        setScrollPosition(_scrollX, _scrollY, true);
        _contentView.requestLayout();
    }

    /**
     * Sets the anchor (default) scale and the current scale, in pixels per content unit. Unless
     * limits were set, zooming then goes from the anchor scale to DEFAULT_MAX_ZOOM times it.
     *
     * @param viewport the viewport in pixels, assumed until the view is laid out
     * @param isScalingEnd whether children should render for the new scale at once
     */
    public void setScalingFactor(float anchorScale, float scale, Rect viewport, boolean isScalingEnd) {
        if (_scaleMode != ScaleMode.LIMITS) {
            _scaleMode = ScaleMode.FIXED;
            _minScale = anchorScale;
            _maxScale = anchorScale * DEFAULT_MAX_ZOOM;
        }
        if (viewport != null) {
            _assumedViewport.set(viewport);
        }
        _anchorScale = anchorScale;
        zoomTo(scale, 0, 0, isScalingEnd);
    }

    /**
     * Limits the scale and sets the initial (anchor) scale. Relative to the content, a scale of 1
     * is the one at which a chunk fills the view; otherwise scales are pixels per content unit.
     */
    public void setScalingLimits(float minScale, float maxScale, float initialScale, boolean relativeToContent) {
        _scaleMode = ScaleMode.LIMITS;
        _limitMin = minScale;
        _limitMax = maxScale;
        _limitInitial = initialScale;
        _limitsRelativeToContent = relativeToContent;
        applyScaleMode(true);
    }

    /**
     * Goes back to the anchor scale, keeping the viewport's top left.
     */
    public void setScaleToDefault() {
        zoomTo(_anchorScale, 0, 0, true);
    }

    /**
     * Scrolls the viewport's top left to a position in content units.
     *
     * @param clampToContent keep the viewport within the content
     */
    public void scrollToScaledPosition(int x, int y, boolean animated, boolean clampToContent) {
        float targetX = x;
        float targetY = y;
        if (clampToContent) {
            targetX = clamp(targetX, 0, maxScrollX());
            targetY = clamp(targetY, 0, maxScrollY());
        }
        _scroller.forceFinished(true);
        if (animated) {
            startMotion();
            final int startX = Math.round(_scrollX * _scale);
            final int startY = Math.round(_scrollY * _scale);
            _scroller.startScroll(startX, startY, Math.round(targetX * _scale) - startX, Math.round(targetY * _scale) - startY);
            UiUtils.postInvalidateWithCompatibility(this);
        } else {
            setScrollPosition(targetX, targetY, false);
            notifyChildrenOfViewport(false);
        }
    }

    /**
     * Ends any fling or scroll animation at its final position.
     */
    public void finishAnimation() {
        if (!_scroller.isFinished()) {
            _scroller.abortAnimation();
            setScrollPosition(_scroller.getFinalX() / _scale, _scroller.getFinalY() / _scale, true);
            endMotion();
        }
    }

    /**
     * The index of the chunk under a part of the viewport, within the chunk grid.
     */
    public int getChunkIndex(ViewportRegion region) {
        final float viewportWidth = viewportWidth() / _scale;
        final float viewportHeight = viewportHeight() / _scale;
        switch (region) {
            case LEFT:
                return chunkIndex(_scrollX, _chunkWidth, _horizontalChunkCount);
            case RIGHT:
                // The right edge is exclusive, so a viewport ending on a chunk boundary stays in
                // the chunk before it.
                return chunkIndex(_scrollX + viewportWidth - 0.5f, _chunkWidth, _horizontalChunkCount);
            case INNER_HORIZONTAL:
                return chunkIndex(_scrollX + viewportWidth / 2, _chunkWidth, _horizontalChunkCount);
            case TOP:
                return chunkIndex(_scrollY, _chunkHeight, _verticalChunkCount);
            case BOTTOM:
                return chunkIndex(_scrollY + viewportHeight - 0.5f, _chunkHeight, _verticalChunkCount);
            case INNER_VERTICAL:
            default:
                return chunkIndex(_scrollY + viewportHeight / 2, _chunkHeight, _verticalChunkCount);
        }
    }

    private static int chunkIndex(float position, int chunkSize, float chunkCount) {
        if (chunkSize <= 0) {
            return 0;
        }
        final int lastIndex = Math.max(0, (int) Math.ceil(chunkCount) - 1);
        return Math.max(0, Math.min(lastIndex, (int) Math.floor(position / chunkSize)));
    }

    // ---------------------------------------------------------------- children

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        _contentView.addView(child, index, params);
        if (child instanceof IScalableContent) {
            ((IScalableContent) child).setScalingFactor(_anchorScale, _scale, childViewport(child), true);
        }
    }

    @Override
    public void removeView(View view) {
        _contentView.removeView(view);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    private void notifyChildrenOfScale(boolean isScalingEnd) {
        for (int i = 0; i < _contentView.getChildCount(); i++) {
            final View child = _contentView.getChildAt(i);
            if (child instanceof IScalableContent) {
                ((IScalableContent) child).setScalingFactor(_anchorScale, _scale, childViewport(child), isScalingEnd);
            }
        }
    }

    private void notifyChildrenOfViewport(boolean inMotion) {
        for (int i = 0; i < _contentView.getChildCount(); i++) {
            final View child = _contentView.getChildAt(i);
            if (child instanceof IScalableContent) {
                ((IScalableContent) child).setViewportWhenScaled(childViewport(child), inMotion);
            }
        }
    }

    /**
     * The visible part of a child, in the child's own pixels; empty when none of it shows.
     */
    private Rect childViewport(View child) {
        final Rect childRect = _contentView.scaledChildRect(child);
        final int left = Math.round(_scrollX * _scale);
        final int top = Math.round(_scrollY * _scale);
        final Rect visible = new Rect(left, top, left + viewportWidth(), top + viewportHeight());
        final Rect viewport = new Rect();
        UiUtils.setChildViewportRectRelativeToParentViewportRect(childRect, visible, viewport);
        return viewport;
    }

    // ---------------------------------------------------------------- scale and position

    private int viewportWidth() {
        return getWidth() > 0 ? getWidth() : _assumedViewport.width();
    }

    private int viewportHeight() {
        return getHeight() > 0 ? getHeight() : _assumedViewport.height();
    }

    private float contentWidth() {
        return _chunkWidth * _horizontalChunkCount;
    }

    private float contentHeight() {
        return _chunkHeight * _verticalChunkCount;
    }

    private float maxScrollX() {
        return Math.max(0f, contentWidth() - viewportWidth() / _scale);
    }

    private float maxScrollY() {
        return Math.max(0f, contentHeight() - viewportHeight() / _scale);
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * The scale at which one chunk fills the view; 0 until the view has a size.
     */
    private float fitScale() {
        if (_chunkWidth <= 0 || _chunkHeight <= 0 || viewportWidth() <= 0 || viewportHeight() <= 0) {
            return 0f;
        }
        return Math.min((float) viewportWidth() / _chunkWidth, (float) viewportHeight() / _chunkHeight);
    }

    /**
     * Works out the anchor and limits for FIT and LIMITS modes, which depend on the view size.
     */
    private void applyScaleMode(boolean isScalingEnd) {
        if (_scaleMode == ScaleMode.FIXED) {
            return;
        }
        float factor = 1f;
        if (_scaleMode == ScaleMode.FIT || _limitsRelativeToContent) {
            factor = fitScale();
            if (factor <= 0f) {
                return;
            }
        }
        final boolean wasAtAnchor = _scale == _anchorScale;
        if (_scaleMode == ScaleMode.FIT) {
            _minScale = factor;
            _maxScale = factor;
            _anchorScale = factor;
        } else {
            _minScale = _limitMin * factor;
            _maxScale = _limitMax * factor;
            _anchorScale = clamp(_limitInitial * factor, _minScale, _maxScale);
        }
        zoomTo(wasAtAnchor ? _anchorScale : _scale, 0, 0, isScalingEnd);
    }

    /**
     * Sets the scale within the limits, keeping the content point under the focus (in view
     * pixels) where it is.
     */
    private void zoomTo(float scale, float focusX, float focusY, boolean isScalingEnd) {
        final float newScale = clamp(scale, Math.min(_minScale, _maxScale), _maxScale);
        if (newScale <= 0f) {
            return;
        }
        final float focusContentX = _scrollX + focusX / _scale;
        final float focusContentY = _scrollY + focusY / _scale;
        _scale = newScale;
        setScrollPosition(focusContentX - focusX / newScale, focusContentY - focusY / newScale, true);
        _contentView.requestLayout();
        notifyChildrenOfScale(isScalingEnd);
    }

    /**
     * Moves the viewport's top left, in content units, and tells the listeners when the rounded
     * position changed.
     */
    private void setScrollPosition(float x, float y, boolean clampToContent) {
        if (clampToContent) {
            x = clamp(x, 0, maxScrollX());
            y = clamp(y, 0, maxScrollY());
        }
        final int oldLeft = Math.round(_scrollX);
        final int oldTop = Math.round(_scrollY);
        _scrollX = x;
        _scrollY = y;
        super.scrollTo(Math.round(x * _scale), Math.round(y * _scale));
        awakenScrollBars();

        final int left = Math.round(x);
        final int top = Math.round(y);
        if (left != oldLeft || top != oldTop) {
            for (ScrollListener listener : new ArrayList<ScrollListener>(_scrollListeners)) {
                listener.onScrollChanged(this, left, top, oldLeft, oldTop);
            }
        }
    }

    private void startMotion() {
        if (!_inMotion) {
            _inMotion = true;
            _motionStartX = _scrollX;
            _motionStartY = _scrollY;
            _gestureDetector.addViewInMotion(this);
        }
    }

    /**
     * The view is at rest: children render for the final viewport and listeners learn which way
     * the viewport went.
     */
    private void endMotion() {
        if (!_inMotion) {
            return;
        }
        _inMotion = false;
        _gestureDetector.removeViewInMotion(this);
        notifyChildrenOfViewport(false);

        final int dx = Math.round(_scrollX) - Math.round(_motionStartX);
        final int dy = Math.round(_scrollY) - Math.round(_motionStartY);
        final Direction horizontal = dx > 0 ? Direction.RIGHT : dx < 0 ? Direction.LEFT : Direction.NONE;
        final Direction vertical = dy > 0 ? Direction.DOWN : dy < 0 ? Direction.UP : Direction.NONE;
        if (horizontal != Direction.NONE || vertical != Direction.NONE) {
            for (ScrollListener listener : new ArrayList<ScrollListener>(_scrollListeners)) {
                listener.onScrollEnd(horizontal, vertical);
            }
        }
    }

    /**
     * At the end of a drag the view is at rest once no fling runs.
     */
    private void settle() {
        if (!_scroller.isFinished()) {
            return;
        }
        endMotion();
    }

    @Override
    public void computeScroll() {
        if (_scroller.computeScrollOffset()) {
            setScrollPosition(_scroller.getCurrX() / _scale, _scroller.getCurrY() / _scale, false);
            if (_scroller.isFinished()) {
                endMotion();
            } else {
                notifyChildrenOfViewport(true);
                UiUtils.postInvalidateWithCompatibility(this);
            }
        }
    }

    /**
     * Amounts, in pixels, that the viewport can move on each axis towards the requested delta.
     */
    private int allowedDeltaX(int delta) {
        final int position = Math.round(_scrollX * _scale);
        return Math.max(-position, Math.min(delta, Math.round(maxScrollX() * _scale) - position));
    }

    private int allowedDeltaY(int delta) {
        final int position = Math.round(_scrollY * _scale);
        return Math.max(-position, Math.min(delta, Math.round(maxScrollY() * _scale) - position));
    }

    // ---------------------------------------------------------------- gestures

    @Override
    public OnGestureListener getOnGestureListener() {
        return this;
    }

    @Override
    public GestureDetector.OnDoubleTapListener getOnDoubleTapListener() {
        return _doubleTapListener;
    }

    @Override
    public ScaleGestureDetector.OnScaleGestureListener getOnScaleGestureListener() {
        return _scaleGestureListener;
    }

    @Override
    public boolean onDown(MotionEvent ev) {
        if (!_scroller.isFinished()) {
            // A touch stops a fling where it is, or springs it back when it is past the content edge.
            _scroller.forceFinished(true);
            if (_scroller.springBack(Math.round(_scrollX * _scale), Math.round(_scrollY * _scale),
                    0, Math.round(maxScrollX() * _scale), 0, Math.round(maxScrollY() * _scale))) {
                UiUtils.postInvalidateWithCompatibility(this);
            } else {
                endMotion();
            }
        }
        return true;
    }

    @Override
    public void onShowPress(MotionEvent ev) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent ev) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent ev) {
    }

    @Override
    public void onCancel() {
        settle();
    }

    @Override
    public boolean onUp(MotionEvent ev) {
        final boolean moved = _inMotion;
        settle();
        return moved;
    }

    /**
     * What this view would scroll of the delta, or null if nothing.
     */
    @Override
    public ScrollDescriptor canScroll(Vector2D scrollDelta) {
        if (!_scrollingEnabled) {
            return null;
        }
        final int dx = allowedDeltaX(scrollDelta.x);
        final int dy = allowedDeltaY(scrollDelta.y);
        if (dx == 0 && dy == 0) {
            return null;
        }
        final ScrollDescriptor descriptor = new ScrollDescriptor();
        descriptor.delta = new Vector2D(dx, dy);
        descriptor.consumed = descriptor.delta;
        return descriptor;
    }

    @Override
    public Vector2D allowScroll(Vector2D scrollDistance) {
        return scrollDistance;
    }

    /**
     * Scrolls by as much of the delta as the content allows and returns that amount.
     */
    @Override
    public Vector2D doScroll(Vector2D scrollDelta, Vector2D scroll, ScrollDescriptor scrollDescriptor) {
        if (!_scrollingEnabled) {
            return null;
        }
        final int dx = allowedDeltaX(scrollDelta.x);
        final int dy = allowedDeltaY(scrollDelta.y);
        if (dx != 0 || dy != 0) {
            // A drag takes over from a spring-back started in onDown.
            _scroller.forceFinished(true);
            startMotion();
            setScrollPosition(_scrollX + dx / _scale, _scrollY + dy / _scale, true);
            notifyChildrenOfViewport(true);
        }
        return new Vector2D(dx, dy);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (!_scrollingEnabled || _gestureDetector.isScaling()) {
            return false;
        }
        // The fling is taken only when the content has room along its main axis.
        final boolean horizontal = Math.abs(velocityX) > Math.abs(velocityY);
        final int room = horizontal ? allowedDeltaX(velocityX > 0 ? -1 : 1) : allowedDeltaY(velocityY > 0 ? -1 : 1);
        if (room == 0) {
            return false;
        }
        startMotion();
        final int overY = _verticalOverscrollType == OverscrollType.ELASTIC ? viewportHeight() / 8 : 0;
        _scroller.fling(Math.round(_scrollX * _scale), Math.round(_scrollY * _scale),
                (int) -velocityX, (int) -velocityY,
                0, Math.round(maxScrollX() * _scale), 0, Math.round(maxScrollY() * _scale),
                0, overY);
        UiUtils.postInvalidateWithCompatibility(this);
        return true;
    }

    private final GestureDetector.OnDoubleTapListener _doubleTapListener = new GestureDetector.OnDoubleTapListener() {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return _gestureListener != null && _gestureListener.onSingleTapConfirmed(e);
        }

        /**
         * Zooms in to twice the anchor scale around the tap, or back to the anchor scale when
         * already zoomed in.
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (_gestureListener != null && _gestureListener.onDoubleTap(e)) {
                return true;
            }
            if (!_doubletapEnabled || !_scalingEnabled || _minScale >= _maxScale) {
                return false;
            }
            final float target = _scale > _anchorScale * 1.01f ? _anchorScale : _anchorScale * DOUBLE_TAP_ZOOM;
            final int[] location = new int[2];
            getLocationOnScreen(location);
            zoomTo(target, e.getRawX() - location[0], e.getRawY() - location[1], true);
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return _gestureListener != null && _gestureListener.onDoubleTapEvent(e);
        }
    };

    /**
     * Pinch zoom around the pinch focus, given in window coordinates.
     */
    private final ScaleGestureDetector.OnScaleGestureListener _scaleGestureListener = new ScaleGestureDetector.OnScaleGestureListener() {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            if (!_scalingEnabled || _minScale >= _maxScale) {
                return false;
            }
            _scroller.forceFinished(true);
            startMotion();
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            final int[] location = new int[2];
            getLocationInWindow(location);
            zoomTo(_scale * detector.getScaleFactor(), detector.getFocusX() - location[0], detector.getFocusY() - location[1], false);
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            notifyChildrenOfScale(true);
            endMotion();
        }
    };

    // ---------------------------------------------------------------- layout

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        final int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        _contentView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Measured again, as a size change during this layout may have changed the scale.
        _contentView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        _contentView.layout(0, 0, _contentView.getMeasuredWidth(), _contentView.getMeasuredHeight());
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // Scales that depend on the view size are worked out again; children render for them and
        // listeners hear about the new viewport after this layout pass.
        applyScaleMode(false);
        setScrollPosition(_scrollX, _scrollY, true);
        _threadUtils.postOnUiThread(_sizeChangedRunnable, 0, true);
    }

    @Override
    protected int computeHorizontalScrollRange() {
        return Math.round(contentWidth() * _scale);
    }

    @Override
    protected int computeVerticalScrollRange() {
        return Math.round(contentHeight() * _scale);
    }

    /**
     * Lays its children out at the current scale: margins give the position and layout params the
     * size, both in content units. A child without a fixed size fills the content.
     */
    private final class ContentView extends ViewGroup {

        ContentView(Context context) {
            super(context);
        }

        Rect scaledChildRect(View child) {
            final ViewGroup.LayoutParams params = child.getLayoutParams();
            int left = 0;
            int top = 0;
            if (params instanceof MarginLayoutParams) {
                left = ((MarginLayoutParams) params).leftMargin;
                top = ((MarginLayoutParams) params).topMargin;
            }
            final float width = params != null && params.width >= 0 ? params.width : contentWidth();
            final float height = params != null && params.height >= 0 ? params.height : contentHeight();
            // Each edge is rounded on its own, so neighbours sharing an edge stay touching.
            return new Rect(Math.round(left * _scale), Math.round(top * _scale),
                    Math.round((left + width) * _scale), Math.round((top + height) * _scale));
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            for (int i = 0; i < getChildCount(); i++) {
                final View child = getChildAt(i);
                final Rect rect = scaledChildRect(child);
                child.measure(MeasureSpec.makeMeasureSpec(rect.width(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(rect.height(), MeasureSpec.EXACTLY));
            }
            setMeasuredDimension(Math.round(contentWidth() * _scale), Math.round(contentHeight() * _scale));
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            for (int i = 0; i < getChildCount(); i++) {
                final View child = getChildAt(i);
                if (child.getVisibility() != GONE) {
                    final Rect rect = scaledChildRect(child);
                    child.layout(rect.left, rect.top, rect.right, rect.bottom);
                }
            }
        }

        @Override
        protected boolean checkLayoutParams(ViewGroup.LayoutParams params) {
            return params instanceof MarginLayoutParams;
        }

        @Override
        protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
            return new MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        @Override
        protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams params) {
            return params instanceof MarginLayoutParams ? params : new MarginLayoutParams(params);
        }

        @Override
        public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
            return new MarginLayoutParams(getContext(), attrs);
        }
    }
}

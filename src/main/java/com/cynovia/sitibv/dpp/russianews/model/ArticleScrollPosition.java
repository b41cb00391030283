package com.cynovia.sitibv.dpp.russianews.model;

import android.annotation.SuppressLint;

/**
 * Position inside one article: a pixel offset in unscaled content pixels, the first and last page
 * indices in view, the focus page index and the scale factor the offset was taken at. A focus
 * index above 0 means the position points at a page rather than at the pixel offset.
 */
public class ArticleScrollPosition extends ScrollPosition {
    private static final long serialVersionUID = 1L;

    /**
     * What a reader of the position should do besides scrolling.
     */
    public enum ScrollPositionOptions {
        NONE,
        FORCE_RESET_SCALE_AND_UPDATE_LIFECYCLE
    }

    /**
     * The top of the article at the default scale. A cleared position means this, so the content
     * scale is reset and the lifecycle windows are rebuilt.
     */
    public static final ArticleScrollPosition BEGINNING =
            new ArticleScrollPosition(0, 0, 0, 0, 1.0f, ScrollPositionOptions.FORCE_RESET_SCALE_AND_UPDATE_LIFECYCLE);

    private final int _pixelOffset;
    private final int _firstIndex;
    private final int _lastIndex;
    private final int _focusIndex;
    private final float _scaleFactor;
    private final ScrollPositionOptions _options;

    /**
     * A pixel offset taken at the given scale factor.
     */
    public ArticleScrollPosition(int pixelOffset, float scaleFactor) {
        this(pixelOffset, 0, 0, 0, scaleFactor, ScrollPositionOptions.NONE);
    }

    public ArticleScrollPosition(int pixelOffset, int firstIndex, int lastIndex, int focusIndex) {
        this(pixelOffset, firstIndex, lastIndex, focusIndex, 1.0f, ScrollPositionOptions.NONE);
    }

    private ArticleScrollPosition(int pixelOffset, int firstIndex, int lastIndex, int focusIndex, float scaleFactor,
                                  ScrollPositionOptions options) {
        _pixelOffset = pixelOffset;
        _firstIndex = firstIndex;
        _lastIndex = lastIndex;
        _focusIndex = focusIndex;
        _scaleFactor = scaleFactor;
        _options = options;
    }

    public int getPixelOffset() { return _pixelOffset; }

    public int getFirstIndex() { return _firstIndex; }

    public int getFocusIndex() { return _focusIndex; }

    public float getScaleFactor() { return _scaleFactor; }

    public ScrollPositionOptions getOptions() { return _options; }

    @Override
    public boolean equals(Object o) {
        if (this == o) { return true; }
        if (!(o instanceof ArticleScrollPosition)) { return false; }

        ArticleScrollPosition other = (ArticleScrollPosition) o;
        return other._pixelOffset == _pixelOffset
                && other._firstIndex == _firstIndex
                && other._lastIndex == _lastIndex
                && other._focusIndex == _focusIndex
                && Float.compare(other._scaleFactor, _scaleFactor) == 0
                && other._options == _options;
    }

    /**
     * True when both positions show the same page interval. Scrolling within the pages changes
     * only the pixel offset, so it keeps the same window.
     */
    @Override
    public boolean equalsIntervalIndexWindow(ScrollPosition o) {
        if (!(o instanceof ArticleScrollPosition)) { return false; }

        ArticleScrollPosition other = (ArticleScrollPosition) o;
        return other._firstIndex == _firstIndex && other._lastIndex == _lastIndex;
    }

    @Override
    public int hashCode() {
        return ((_pixelOffset * 31 + _firstIndex) * 31 + _lastIndex) * 31 + _focusIndex;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public String toString() {
        return String.format("%s: Offset: %d, First: %d, Last: %d, Focus: %d, Scale: %f, Options: %s",
                getClass().getSimpleName(), _pixelOffset, _firstIndex, _lastIndex, _focusIndex, _scaleFactor, _options);
    }
}

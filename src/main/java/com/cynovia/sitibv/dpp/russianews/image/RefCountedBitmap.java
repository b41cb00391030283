package com.cynovia.sitibv.dpp.russianews.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;

/**
 * A bitmap handed out by the {@link BitmapPool}, with the render details a view needs to draw it.
 * The holder owns one reference; release gives it up, and at zero the bitmap goes back to the pool
 * and getBitmap returns null.
 */
public class RefCountedBitmap {

    private final BitmapPool _pool;
    private Bitmap _bitmap;
    private int _refCount = 1;
    private BitmapFactory.Options _options = null;

    /**
     * Where the bitmap is drawn, in the drawing view's coordinates. Null when the bitmap covers the
     * whole view.
     */
    private Rect _drawRect = null;
    /**
     * The renderer viewport this bitmap was rendered for.
     */
    private Rect _viewport = null;
    private float _scalingFactor = 1.0f;

    RefCountedBitmap(final BitmapPool pool, final Bitmap bitmap) {
        _pool = pool;
        _bitmap = bitmap;
    }

    /**
     * Null once the last reference has been released.
     */
    public synchronized Bitmap getBitmap() {
        return _bitmap;
    }

    /**
     * Keeps the decode options that filled this bitmap, so the bitmap can be decoded into again.
     */
    public synchronized void setOptions(final BitmapFactory.Options options) {
        _options = options;
    }

    public synchronized Rect getDrawRect() {
        return _drawRect;
    }

    public synchronized void setDrawRect(final Rect drawRect) {
        _drawRect = drawRect;
    }

    public synchronized Rect getViewport() {
        return _viewport;
    }

    public synchronized void setViewport(final Rect viewport) {
        _viewport = viewport;
    }

    public synchronized float getScalingFactor() {
        return _scalingFactor;
    }

    public synchronized void setScalingFactor(final float scalingFactor) {
        _scalingFactor = scalingFactor;
    }

    /**
     * Gives up the holder's reference. The last release returns the bitmap to the pool; a release
     * after that is logged and ignored.
     */
    public void release() {
        final Bitmap toPool;
        synchronized (this) {
            if (_refCount <= 0) {
                DpsLog.w(DpsLogCategory.BITMAP_POOLING, "RefCountedBitmap released more often than referenced");
                return;
            }
            _refCount--;
            if (_refCount > 0) {
                return;
            }
            toPool = _bitmap;
            _bitmap = null;
            _options = null;
        }
        _pool.recycle(toPool);
    }
}

package com.cynovia.sitibv.dpp.russianews.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.cynovia.sitibv.dpp.russianews.articlemodel.Dimension;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.utils.BitmapUtils;

import java.util.Iterator;
import java.util.LinkedList;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Hands out reference-counted bitmaps and keeps the ones whose last reference was released, so a
 * later request of the same size and config reuses them instead of allocating. The kept bitmaps
 * use at most an eighth of the heap; beyond that the oldest are recycled.
 */
@Singleton
public class BitmapPool {

    private final BitmapUtils _bitmapUtils;
    /**
     * Released bitmaps, oldest first. Guarded by this pool's lock.
     */
    private final LinkedList<Bitmap> _freeBitmaps = new LinkedList<Bitmap>();
    private long _freeBytes = 0;
    private final long _maxFreeBytes = Runtime.getRuntime().maxMemory() / 8;

    @Inject
    public BitmapPool(final BitmapUtils bitmapUtils) {
        _bitmapUtils = bitmapUtils;
    }

    /**
     * Whether a new bitmap of this size fits in the heap while leaving a tenth of it free.
     */
    public boolean canCreateBitmap(final int width, final int height, final Bitmap.Config config) {
        final Runtime runtime = Runtime.getRuntime();
        final long available = runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory());
        final long required = (long) _bitmapUtils.getEstimatedBitmapSizeInBytes(width, height, config);
        return required + runtime.maxMemory() / 10 < available;
    }

    /**
     * Returns a mutable bitmap of exactly the given size and config, reusing a released one when
     * the pool has it. A reused bitmap keeps its old pixels unless erase is set, which clears it to
     * transparent. Null for an invalid size or when the heap cannot hold it.
     */
    public RefCountedBitmap getBitmap(final Dimension size, final Bitmap.Config config, final boolean erase) {
        if (size == null || !size.isValid()) {
            DpsLog.e(DpsLogCategory.BITMAP_POOLING, "BitmapPool.getBitmap invalid size %s", size);
            return null;
        }

        Bitmap bitmap = takeFreeBitmap(size, config);
        if (bitmap != null) {
            if (erase) {
                bitmap.eraseColor(Color.TRANSPARENT);
            }
        } else {
            if (!canCreateBitmap(size.width, size.height, config)) {
                drain();
            }
            try {
                bitmap = Bitmap.createBitmap(size.width, size.height, config);
            } catch (OutOfMemoryError error) {
                DpsLog.w(DpsLogCategory.BITMAP_POOLING, "BitmapPool.getBitmap out of memory for %s", size);
                return null;
            }
        }
        return new RefCountedBitmap(this, bitmap);
    }

    /**
     * Wraps a bitmap made elsewhere, so that it joins the pool once released. Null gives null.
     */
    public RefCountedBitmap refCountBitmap(final Bitmap bitmap, final BitmapFactory.Options options) {
        if (bitmap == null) {
            return null;
        }
        final RefCountedBitmap refBitmap = new RefCountedBitmap(this, bitmap);
        refBitmap.setOptions(options);
        return refBitmap;
    }

    /**
     * Same as refCountBitmap, for a rendered PDF page.
     */
    public RefCountedPdfBitmap refCountPdfBitmap(final Bitmap bitmap, final BitmapFactory.Options options) {
        if (bitmap == null) {
            return null;
        }
        final RefCountedPdfBitmap refBitmap = new RefCountedPdfBitmap(this, bitmap);
        refBitmap.setOptions(options);
        return refBitmap;
    }

    /**
     * Recycles every bitmap waiting in the pool. Bitmaps still referenced are not touched.
     */
    public synchronized void drain() {
        DpsLog.d(DpsLogCategory.BITMAP_POOLING, "BitmapPool.drain %d bitmaps, %d bytes", _freeBitmaps.size(), _freeBytes);
        for (Bitmap bitmap : _freeBitmaps) {
            bitmap.recycle();
        }
        _freeBitmaps.clear();
        _freeBytes = 0;
    }

    /**
     * Frees the pool's memory; called when the app lets go of its rendering resources.
     */
    public void releaseResources() {
        drain();
    }

    /**
     * Called by RefCountedBitmap when its last reference goes. Immutable or recycled bitmaps cannot
     * be reused and are dropped.
     */
    synchronized void recycle(final Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        if (!bitmap.isMutable()) {
            bitmap.recycle();
            return;
        }
        _freeBitmaps.addLast(bitmap);
        _freeBytes += bitmap.getByteCount();
        while (_freeBytes > _maxFreeBytes && !_freeBitmaps.isEmpty()) {
            final Bitmap oldest = _freeBitmaps.removeFirst();
            _freeBytes -= oldest.getByteCount();
            oldest.recycle();
        }
    }

    private synchronized Bitmap takeFreeBitmap(final Dimension size, final Bitmap.Config config) {
        for (Iterator<Bitmap> i = _freeBitmaps.iterator(); i.hasNext();) {
            final Bitmap bitmap = i.next();
            if (bitmap.getWidth() == size.width && bitmap.getHeight() == size.height && bitmap.getConfig() == config) {
                i.remove();
                _freeBytes -= bitmap.getByteCount();
                return bitmap;
            }
        }
        return null;
    }
}

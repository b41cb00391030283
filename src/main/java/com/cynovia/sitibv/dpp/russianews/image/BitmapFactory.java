/*
 * Decodes image files into bitmaps whose sides stay within a size cap that depends on the device.
 * MAX_BITMAP_SIZE is set once, when the class loads, from the larger side of the screen, and
 * getMinimumInSampleSize picks the smallest power-of-two sample that fits an image under that cap.
 * decodeFile reads the image bounds first. If no sampling is needed it decodes into a same-size
 * bitmap from the pool; otherwise it decodes a sampled bitmap and hands it to the pool for
 * reference counting. The two WithoutBitmapPool methods skip the pool and report out-of-memory
 * errors to the memory manager.
 */
package com.cynovia.sitibv.dpp.russianews.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import com.cynovia.sitibv.dpp.russianews.articlemodel.Asset;
import com.cynovia.sitibv.dpp.russianews.articlemodel.Dimension;
import com.cynovia.sitibv.dpp.russianews.articlemodel.Overlay;
import com.cynovia.sitibv.dpp.russianews.content.MemoryManager;
import com.cynovia.sitibv.dpp.russianews.content.delegates.IContentLifecycle;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.utils.BitmapUtils;
import com.cynovia.sitibv.dpp.russianews.utils.FileUtils;

import java.io.File;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 *
 * This class is responsible for obtaining Bitmaps from files as efficiently as possible
 *
 *
 */
@Singleton
public class BitmapFactory {


    /**
     * Largest allowed width or height of a decoded bitmap, either 2048 or 4096.
     */
    public static final int MAX_BITMAP_SIZE;

    private final FileUtils _fileUtils;
    private final BitmapUtils _bitmapUtils;
    private final BitmapPool _bitmapPool;
    private final MemoryManager _memoryManager;

    static {
        // Runs once at class load, using the system display metrics.
        MAX_BITMAP_SIZE = getMaxBitmapSize();
    }

    @Inject
    public BitmapFactory(final FileUtils fileUtils,
                         final BitmapUtils bitmapUtils,
                         final BitmapPool bitmapPool,
                         final MemoryManager memoryManager) {
        _fileUtils = fileUtils;
        _bitmapUtils = bitmapUtils;
        _bitmapPool = bitmapPool;
        _memoryManager = memoryManager;
    }

    /*
     Function used to decode a given asset, without re-using a bitmap from the bitmap pool.
     */
    public android.graphics.BitmapFactory.Options decodeAssetWithoutBitmapPool(Overlay overlay,
                                                                               IContentLifecycle.LifecycleState state,
                                                                               Asset asset,
                                                                               android.graphics.BitmapFactory.Options opts) {

        // With no options given, the file is decoded into a fresh mutable bitmap, sampled just
        // enough to fit the cap.
        if (opts == null) {
            opts = new android.graphics.BitmapFactory.Options();
            opts.inMutable = true;
            opts.inSampleSize = getMinimumInSampleSize(asset.size);
        } else if (opts.inBitmap != null) {
            //check if the bitmap in options matches the expected size after inSample is applied
            if (opts.inSampleSize != 1 || asset.size.width != opts.inBitmap.getWidth() || asset.size.height != opts.inBitmap.getHeight()) {
                // A given bitmap is kept only at sample 1 and only when it has the asset's exact
                // size; otherwise it is recycled and the decode falls back to a new, sampled
                // bitmap.
                opts.inBitmap.recycle();
                opts.inBitmap = null;
                opts.inSampleSize = getMinimumInSampleSize(asset.size);
            }
        }
        Bitmap bitmap = null;
        String filePath = asset.uri.getPath();
        try {

            bitmap = android.graphics.BitmapFactory.decodeFile(filePath, opts);
        } catch (OutOfMemoryError ignore) {
            _memoryManager.onOutOfMemory(overlay, state);
        }
        // The decoded bitmap travels back in inBitmap, so passing the same options again can reuse
        // it; it is null when decoding failed or ran out of memory.
        opts.inBitmap = bitmap;
        return opts;
    }


    /*
     Function used to decode a given file without a bitmap pool, scaled to fit
     within the requested size while keeping its aspect ratio.
     */
    public Bitmap decodeFileWithoutBitmapPool(File file, int reqWidth, int reqHeight) {

        String filePath = file.getAbsolutePath();
        Dimension dims = getDimensions(filePath);
        // reqWidth and reqHeight must be positive, because a zero here throws ArithmeticException.
        int inWidthSample = dims.width / reqWidth;
        int inHeightSample = dims.height / reqHeight;
        // Sampling is at least the minimum needed to fit MAX_BITMAP_SIZE, and the exact fit comes
        // from the scaling below. Example: 8192x4096 requested at 512x512 with a 4096 limit gives
        // max(2, 16) = 16.
        int inSample = Math.max(getMinimumInSampleSize(dims), Math.max(inWidthSample, inHeightSample));
        android.graphics.BitmapFactory.Options opts = new android.graphics.BitmapFactory.Options();
        opts.inMutable = true;
        opts.inSampleSize = inSample;

        Bitmap bmp = null;
        try {
            bmp = android.graphics.BitmapFactory.decodeFile(filePath, opts);
            if (bmp == null) {
                return null;
            }
            int srcWidth = bmp.getWidth();
            int srcHeight = bmp.getHeight();
            // The smaller ratio decides the fit, so both sides stay within the request while the
            // aspect ratio is kept. Example: a 512x256 decode requested at 512x512 gives ratios 1
            // and 2, so the else branch keeps it at 512x256.
            float ratioWidth = (float) reqWidth / srcWidth;
            float ratioHeight = (float) reqHeight / srcHeight;

            Bitmap scaledBmp;
            if (ratioWidth > ratioHeight) {
                //request is proportionally wider than the decoded bitmap, fit to the requested height
                int newWidth = (int) (srcWidth * ratioHeight);
                scaledBmp = createScaledBitmap(bmp, newWidth, reqHeight);
            } else {
                //request is proportionally taller than the decoded bitmap, fit to the requested width
                int newHeight = (int) (srcHeight * ratioWidth);
                scaledBmp = createScaledBitmap(bmp, reqWidth, newHeight);
            }
            // Only the intermediate decode is recycled; when the sizes already match,
            // createScaledBitmap returns the same bitmap, which must stay alive.
            if (scaledBmp != bmp) {
                bmp.recycle();
            }
            bmp = scaledBmp;
        } catch (OutOfMemoryError error) {
            _memoryManager.onOutOfMemory(filePath, null);
            bmp = null;
        }
        return bmp;
    }

    /*
    Draw the bitmap into a new ARGB_8888 bitmap of the given size with filtering.
    The source bitmap is returned unchanged if it already has that size.
     */
    public Bitmap createScaledBitmap(Bitmap bitmap, int width, int height) {
        int resWidth = bitmap.getWidth();
        int resHeight = bitmap.getHeight();
        DpsLog.d(DpsLogCategory.PINNING, "createScaledBitmap requestedWidth=%d, requestedHeight=%d, srcWidth=%d, srcHeight=%d", width, height, resWidth, resHeight);
        // The new bitmap is always ARGB_8888 whatever the source config, and the source is not
        // recycled here, so the caller still owns it.
        if (width != resWidth || height != resHeight) {
            Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas();
            Paint paint = new Paint();
            paint.setFilterBitmap(true);
            canvas.setBitmap(result);
            // A null source rect draws the whole source stretched to the target size, and
            // filtering smooths the result.
            canvas.drawBitmap(bitmap, null, new Rect(0, 0, width, height), paint);
            bitmap = result;
        }

        return bitmap;
    }


    public RefCountedBitmap decodeFile(String fullImagePath) {
        RefCountedBitmap bitmapRef = null;
        // Unicode in the path is normalized before both the bounds read and the pixel decode, so
        // both see the same path.
        fullImagePath = _fileUtils.normalizeUnicodeInFilePath(fullImagePath);
        Dimension originalDimensions = getDimensions(fullImagePath);
        int requiredSampleSize = getMinimumInSampleSize(originalDimensions);
        Dimension scaledDimensions = getScaledDimensions(originalDimensions, requiredSampleSize);
        // The pool is used only when no sampling is needed, because the pooled bitmap must have
        // exactly the image's size to be decoded into.
        if (requiredSampleSize == 1) {
            bitmapRef = _bitmapPool.getBitmap(scaledDimensions, Bitmap.Config.ARGB_8888, false);
            if (bitmapRef!=null) {
                android.graphics.BitmapFactory.Options opts = _bitmapUtils.createOptionsToRecycle(bitmapRef.getBitmap(), requiredSampleSize);
                Bitmap croppedBitmap = android.graphics.BitmapFactory.decodeFile(fullImagePath, opts);
                // Reuse succeeded only if the decoder wrote into the pooled bitmap itself; a null
                // or different result releases the pooled reference.
                if (croppedBitmap != null && croppedBitmap == bitmapRef.getBitmap()) {
                    bitmapRef.setOptions(opts);
                } else {
                    bitmapRef.release();
                    bitmapRef=null;
                }
            }
        } else {
            android.graphics.BitmapFactory.Options opts = _bitmapUtils.createOptionsToRecycle(null, requiredSampleSize);
            Bitmap croppedBitmap = android.graphics.BitmapFactory.decodeFile(fullImagePath,opts);
            bitmapRef = _bitmapPool.refCountBitmap(croppedBitmap, opts);
        }
        // Null here means the pool had no fitting bitmap, the in-place decode failed, or the pool
        // returned no wrapper for a sampled decode.
        if (bitmapRef == null) {
            DpsLog.e(DpsLogCategory.BITMAP_POOLING, "BitmapFactory.decodeFile failed.");
        }
        return bitmapRef;
    }

    /**
     * Returns 1 when both sides fit the cap. Otherwise it returns 2 raised to
     * ceil(log2(ceil(longer side / cap))). Example with a 2048 cap: a 5000x3000 image gives
     * ceil(5000/2048) = 3, log2 of 3 rounds up to 2, so the sample is 4 and the result is
     * 1250x750.
     */
    public int getMinimumInSampleSize(Dimension originalDimensions) {
        int inSampleSize = 1;
        if (originalDimensions.width > MAX_BITMAP_SIZE || originalDimensions.height > MAX_BITMAP_SIZE) {

            // When width and height are equal, the height is used, which gives the same result.
            int x = (int) ((originalDimensions.width > originalDimensions.height) ? Math.ceil((double) originalDimensions.width / MAX_BITMAP_SIZE) : Math.ceil((double) originalDimensions.height / MAX_BITMAP_SIZE));
            int exponent = (int) Math.ceil(Math.log(x) / Math.log(2));
            inSampleSize = (int) Math.pow(2, exponent);
        }
        return inSampleSize;

    }

    public Dimension getScaledDimensions(Dimension originalDimensions, int requiredSampleSize) {
        // A sample of 1 returns the same Dimension instance, and anything below 1 is rejected.
        if (requiredSampleSize < 1) {
            throw new IllegalArgumentException("inSample size must be greater than 0");
        }
        if (requiredSampleSize == 1) {
            return originalDimensions;
        }
        // Integer division truncates, so 4097 at a sample of 2 gives 2048.
        return new Dimension(originalDimensions.width / requiredSampleSize, originalDimensions.height / requiredSampleSize);
    }

    /*
     Copies the bitmap and wraps the copy in a ref-counted PDF bitmap,
     draining the bitmap pool first if the copy cannot be created otherwise.
     */
    public RefCountedPdfBitmap copyAndCreateRefCountedPdfBitmap(Bitmap src){
        RefCountedPdfBitmap refCountedBitmap = null;
        if( src!=null){
            // Draining the pool first frees memory before a full-size copy is made.
            if(!_bitmapPool.canCreateBitmap(src.getWidth(), src.getHeight(), src.getConfig())){
                _bitmapPool.drain();
            }
            Bitmap bmpCopy = src.copy(src.getConfig(), src.isMutable());
            // A sample size of 1 is used because the copy has the source's full size.
            android.graphics.BitmapFactory.Options options = _bitmapUtils.createOptionsToRecycle(bmpCopy, 1);
            refCountedBitmap = _bitmapPool.refCountPdfBitmap(bmpCopy, options);
        }
        return refCountedBitmap;
    }


    public void releaseResources() {
        _bitmapPool.releaseResources();
    }

    private Dimension getDimensions(String filePath) {
        //check original dimensions without loading bitmap to memory
        android.graphics.BitmapFactory.Options optsOriginal = new android.graphics.BitmapFactory.Options();
        // Only outWidth and outHeight are filled and no pixels are allocated; if the file cannot
        // be decoded, both are -1.
        optsOriginal.inJustDecodeBounds = true;
        android.graphics.BitmapFactory.decodeFile(filePath, optsOriginal);
        return new Dimension(optsOriginal.outWidth, optsOriginal.outHeight);
    }

    private static int getMaxBitmapSize() {
        int maxBitmapSize;

        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        // Using the larger side makes the cap the same in portrait and landscape.
        int maxSize = Math.max(dm.widthPixels, dm.heightPixels);
        // Example: a 1080x1920 screen gives 2048 and a 1600x2560 screen gives 4096; a side above
        // 4096 logs an error but still gets 4096.
        if (maxSize <= 2048) {
            maxBitmapSize = 2048;
        } else if (maxSize > 2048 && maxSize <= 4096) {
            maxBitmapSize = 4096;
        } else {
            maxBitmapSize = 4096;
            DpsLog.e(DpsLogCategory.BITMAP_POOLING, "BitmapFactory.getMaxBitmapSize NOT SUPPORTED(%d)", maxSize);
        }
        DpsLog.v(DpsLogCategory.BITMAP_POOLING, "BitmapFactory.getMaxBitmapSize = %d", maxBitmapSize);
        return maxBitmapSize;
    }
}

package com.cynovia.sitibv.dpp.russianews.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Bitmap manipulation utilities
 */
@Singleton
public class BitmapUtils {

    @Inject
    public BitmapUtils() {
        // Default constructor
    }

    /**
     * Create a bitmap factory options object which recycles a previously allocated bitmap instead.
     */
    public BitmapFactory.Options createOptionsToRecycle(Bitmap bitmapToRecycle, int inSampleSize) {
        // Returns options that decode into bitmapToRecycle's memory instead of allocating a new
        // bitmap.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inBitmap = bitmapToRecycle;
        options.inSampleSize = inSampleSize;
        // A bitmap can only be reused as inBitmap if it is mutable, so this must stay true
        // whenever inBitmap is set.
        options.inMutable = true;
        return options;
    }

    /**
     * Get estimated size of the bitmap in bytes.
     *
     * <p>Note that this is only an estimate. Actual size can be different due to padding, scaling etc.
     *
     * <p>The actual size also varies depending on the bitmap density, plus a reference bitmap density
     * is not available unless dealing with a specific bitmap reference.
     */
    public int getEstimatedBitmapSizeInBytes(int pixelWidth, int pixelHeight) {
        // Assumes ARGB_8888, which is 4 bytes per pixel. For example, 100 x 50 gives 20,000 bytes.
        return getEstimatedBitmapSizeInBytes(pixelWidth, pixelHeight, Bitmap.Config.ARGB_8888);
    }

    /**
     * Get estimated size of a bitmap config in bytes.
     *
     * <p>Note that this is only an estimate. Actual size can be different due to padding, scaling etc.
     *
     * <p>The actual size also varies depending on the bitmap density, plus a reference bitmap density
     * is not available unless dealing with a specific bitmap reference.
     */
    public int getEstimatedBitmapSizeInBytes(int pixelWidth, int pixelHeight, Bitmap.Config config) {
        // The product is an int, so it is only meaningful while width * height * bytes per pixel
        // fits in an int. For example, 1920 x 1080 with RGB_565 gives 4,147,200.
        return pixelWidth * pixelHeight * getBytesPerPixel(config);
    }

    /**
     * Returns the number of BYTES per pixel based on a bitmap config, rather than bits.
     *
     * <p>ARGB_4444 is counted as 4 bytes per pixel from API 19 on, and as 2 bytes before that.
     */
    public int getBytesPerPixel(Bitmap.Config config) {
        int bytesPerPixel;
        // Switching on a null config throws NullPointerException before any case is reached.
        switch (config) {
            case ALPHA_8:
                bytesPerPixel = 1;
                break;
            case ARGB_4444:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    bytesPerPixel = 4;
                } else {
                    bytesPerPixel = 2;
                }
                break;
            case ARGB_8888:
                bytesPerPixel = 4;
                break;
            case RGB_565:
                bytesPerPixel = 2;
                break;
            default:
                // Any other config, including ones added to the enum later, is rejected rather
                // than estimated.
                throw new IllegalArgumentException("Unsupported config: " + config);
        }
        return bytesPerPixel;
    }
}

package com.cynovia.sitibv.dpp.russianews.image;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * A pooled bitmap holding a rendered PDF page, or part of one, together with the page's crop box
 * in the asset's declared units.
 */
public class RefCountedPdfBitmap extends RefCountedBitmap {

    private Rect _cropBox = null;

    RefCountedPdfBitmap(final BitmapPool pool, final Bitmap bitmap) {
        super(pool, bitmap);
    }

    public synchronized Rect getCropBox() {
        return _cropBox;
    }

    public synchronized void setCropBox(final Rect cropBox) {
        _cropBox = cropBox;
    }
}

// Stand-in for the second PDF backend's page-ready listener (com.adobe.reader).
package com.adobe.reader;

import android.graphics.Bitmap;
import android.graphics.Rect;

public interface IPdfDocumentAdviseSink {
    /**
     * @param status PageView.STATUS_OK, or PageView.STATUS_FAILED with a null bitmap.
     */
    void onPageBitmapReady(int status, int pageNum, Bitmap bitmap, Rect cropBox);
}

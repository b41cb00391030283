// Stand-in for the PDF renderer's link record (com.adobe.mupdf); written from the app's callers.
package com.adobe.mupdf;

import android.graphics.RectF;

/**
 * A link area on a page, in page points with the origin at the top left of the page's crop box.
 * The app fills scaledRect itself once it knows the current zoom.
 */
public class LinkInfo {
    public RectF rect;
    public RectF scaledRect = null;

    public LinkInfo(float left, float top, float right, float bottom) {
        rect = new RectF(left, top, right, bottom);
    }
}

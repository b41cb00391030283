// Stand-in for the second PDF backend's application object (com.adobe.reader); plain stand-in, no
// native library.
package com.adobe.reader;

import android.content.Context;

public class ARApp {
    private static final BitmapPool BITMAP_POOL = new BitmapPool();

    /**
     * Nothing to set up: pages are rendered by the com.adobe.mupdf stand-in.
     */
    public static void init(Context context) {
    }

    public static BitmapPool getBitmapPool() {
        return BITMAP_POOL;
    }

    /**
     * Each page bitmap of this stand-in is made for its request and handed over, so the pool holds
     * nothing to drop.
     */
    public static class BitmapPool {
        public void onNewPDFDocument() {
        }

        public void releaseResource() {
        }
    }
}

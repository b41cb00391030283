// Stand-in for the second PDF backend's page renderer (com.adobe.reader). It renders through the
// com.adobe.mupdf stand-in (PDFBox) on the ARViewer worker and calls the app's document back. The
// document and requests are typed loosely and read by reflection, so the stand-in needs none of the
// app's classes.
package com.adobe.reader;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;

import com.adobe.mupdf.MuPDFCore;

import java.util.concurrent.atomic.AtomicInteger;

public class PageView {
    public static final int STATUS_OK = 0;
    public static final int STATUS_FAILED = 1;
    private static final String TAG = "PageView";

    /** The app's document: getFilePath(), onOpened() and onPageBitmapReady(int, int, Bitmap, Rect). */
    private final Object _document;
    /** Bumped by cancel and close; a render started under an older value is dropped. */
    private final AtomicInteger _generation = new AtomicInteger();
    /** Only touched on the worker. */
    private MuPDFCore _core = null;

    public PageView(Object document) {
        _document = document;
    }

    /**
     * Opens the file, reports onOpened, then renders the first request.
     */
    public void openDocument(final Object request) {
        final int generation = _generation.get();
        ARViewer.post(new Runnable() {
            @Override
            public void run() {
                if (_core == null) {
                    try {
                        _core = new MuPDFCore(null, (String) call("getFilePath"));
                    } catch (Exception e) {
                        Log.w(TAG, "Opening the document failed", e);
                        deliver(generation, STATUS_FAILED, request, null);
                        return;
                    }
                    call("onOpened");
                }
                render(generation, request);
            }
        });
    }

    /**
     * Renders the request's srcRect of the page, laid out at declaredSize times zoomLevel.
     */
    public void getPageBitmap(final Object request) {
        final int generation = _generation.get();
        ARViewer.post(new Runnable() {
            @Override
            public void run() {
                render(generation, request);
            }
        });
    }

    public void cancelGetPageBitmap() {
        _generation.incrementAndGet();
    }

    public void closeDocument() {
        _generation.incrementAndGet();
        ARViewer.post(new Runnable() {
            @Override
            public void run() {
                if (_core != null) {
                    _core.onDestroy();
                    _core = null;
                }
            }
        });
    }

    private void render(int generation, Object request) {
        if (_core == null || generation != _generation.get()) {
            deliver(generation, STATUS_FAILED, request, null);
            return;
        }
        final Rect src = (Rect) field(request, "srcRect");
        final Object declared = field(request, "declaredSize");
        final double zoom = (Double) field(request, "zoomLevel");
        final Bitmap bitmap = Bitmap.createBitmap(src.width(), src.height(), Bitmap.Config.ARGB_8888);
        _core.drawPage(bitmap, (Integer) field(request, "pageNum"),
                (int) Math.round((Integer) field(declared, "width") * zoom),
                (int) Math.round((Integer) field(declared, "height") * zoom),
                src.left, src.top, src.width(), src.height(), (Boolean) field(request, "isOverlay"));
        deliver(generation, STATUS_OK, request, bitmap);
    }

    private void deliver(int generation, int status, Object request, Bitmap bitmap) {
        // A cancelled or closed request has already cleared the document's pending flag.
        if (generation != _generation.get()) {
            return;
        }
        final Rect src = (Rect) field(request, "srcRect");
        try {
            _document.getClass().getMethod("onPageBitmapReady", int.class, int.class, Bitmap.class, Rect.class)
                    .invoke(_document, status, field(request, "pageNum"), bitmap, src == null ? null : new Rect(src));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private Object call(String method) {
        try {
            return _document.getClass().getMethod(method).invoke(_document);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object field(Object owner, String name) {
        try {
            return owner.getClass().getField(name).get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}

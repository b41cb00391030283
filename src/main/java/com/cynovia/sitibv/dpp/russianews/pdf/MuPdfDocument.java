/*
 * Opens a PDF file through MuPDFCore, reads every page's links once at construction, and renders
 * page regions synchronously into bitmaps taken from a shared BitmapPool. Only one synchronous
 * render may run at a time, guarded by the inherited _renderPending flag. Each render first
 * registers this document as the library's current PDF, which adds a reference. Closing marks the
 * document closed at once but hands destruction of the native core to the library worker thread,
 * so it runs after any work already posted there. Asynchronous rendering does nothing in this
 * class.
 */
package com.cynovia.sitibv.dpp.russianews.pdf;

import android.graphics.Bitmap;

import com.adobe.mupdf.LinkInfo;
import com.adobe.mupdf.MuPDFCore;
import com.cynovia.sitibv.dpp.russianews.articlemodel.Dimension;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.image.BitmapPool;
import com.cynovia.sitibv.dpp.russianews.image.RefCountedBitmap;

public class MuPdfDocument extends PdfDocument
{
    private MuPDFCore _muPdfCore = null;
    private int _numPages = 0;
    /**
     * Holds one array of links per page index, filled in the constructor; it stays null if opening
     * fails before the array is allocated.
     */
    private LinkInfo[][] _linkInfos = null;
    //
    private final BitmapPool _bitmapPool;

    public MuPdfDocument(final MuPdfLibrary pdfLib, final BitmapPool bitmapPool, final String filePath)
    {
        super(pdfLib, filePath);
        _bitmapPool = bitmapPool;
        try
        {
            // Any exception from opening, counting pages or reading links leaves _opened false, so
            // getPageBitmapSync then returns null for this document.
            _muPdfCore = new MuPDFCore(null, filePath);
            _numPages = _muPdfCore.countPages();
            _linkInfos = new LinkInfo[_numPages][];
            //
            for(int i = 0; i < _numPages; i++)
            {
                _linkInfos[i] = _muPdfCore.getPageLinks(i);
            }
            //
            //open the document successfully
            _opened = true;
        }
        catch(Exception e)
        {
            _opened = false;
        }
        // A file that opens but has zero pages is logged as invalid, yet _opened stays true.
        if(!_opened || _numPages == 0)
        {
            DpsLog.e(DpsLogCategory.PDF, "Invalid PDF file: " + filePath);
        }
    }

    @Override
    public synchronized void close()
    {
        super.close();
        // The native core is destroyed on the worker thread rather than the caller's, so close
        // returns without waiting for it.
        _pdfLibrary.postToWorkerThread(new Runnable()
        {
            @Override
            public void run()
            {
                closeInternal();
            }
        });
    }

    @Override
    public void getPageBitmapAsync(PdfPageBitmapRequest request)
    {
        //Not support
    }

    @Override
    public RefCountedBitmap getPageBitmapSync(PdfPageBitmapRequest request)
    {
        RefCountedBitmap refBitmap = null;
        //
        if(!_opened)
        {
            return refBitmap = null;
        }
        //
        if (!_renderPending.compareAndSet(false, true))
        {
            throw new UnsupportedOperationException("Prior getPageBitmap has not returned.");
        }

        //Set as current pdf (if current pdf is changed, the PdfDocument._refCount will be updated).
        _pdfLibrary.onGetPageBitmap(this);
        //
        final Dimension reqBitmapSize = new Dimension(request.srcRect.width(), request.srcRect.height());
        try
        {
            refBitmap = _bitmapPool.getBitmap(reqBitmapSize, Bitmap.Config.ARGB_8888, false);
            if (refBitmap != null)
            {
                // The whole page is scaled by zoom; for example, a 600x800 declared size at zoom
                // 1.5 gives 900x1200, and srcRect selects the region of that scaled page drawn
                // into the bitmap, which is sized to srcRect.
                final int pageW = (int)Math.round(request.declaredSize.width * request.zoomLevel);
                final int pageH = (int)Math.round(request.declaredSize.height * request.zoomLevel);
                _muPdfCore.drawPage(refBitmap.getBitmap(),
                                    request.pageNum,
                                    pageW,
                                    pageH,
                                    request.srcRect.left,
                                    request.srcRect.top,
                                    request.srcRect.width(),
                                    request.srcRect.height(),
                                    request.isOverlay);
                //
                //Check the interrupt status after rendering; an interrupted render is discarded.
                if(Thread.interrupted())
                {
                    // An interrupted render gives its bitmap back to the pool and returns null;
                    // Thread.interrupted also clears the thread's interrupt flag.
                    refBitmap.release();
                    refBitmap = null;
                }
            }
        }
        catch(OutOfMemoryError e)
        {
            //Raise up the error to the caller
            throw e;
        }
        finally
        {
            //Once cancelGetPageBitmap() is called, it will set _renderPending as false
            _renderPending.set(false);
        }
        return refBitmap;
    }

    @Override
    public void cancelGetPageBitmap()
    {
        _renderPending.set(false);
    }

    @Override
    public LinkInfo[] getPageLinks(int pageNum)
    {
        // An index outside 0 to page count minus 1 throws ArrayIndexOutOfBoundsException.
        return _linkInfos[pageNum];
    }

    //Only run on worker thread
    private void closeInternal()
    {
        // The null check lets a repeated close skip the native destroy.
        if(_muPdfCore != null)
        {
            _muPdfCore.onDestroy();
            _muPdfCore = null;
        }
    }
 }

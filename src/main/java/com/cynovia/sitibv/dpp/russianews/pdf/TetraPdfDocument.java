/*
 * Asynchronous document backed by a PageView. getPageBitmapAsync sets the pending flag and makes
 * this document the library's current one. It then passes the request to openDocument until
 * onOpened has marked the document opened, and to getPageBitmap afterwards. The flag stays set
 * until onPageBitmapReady, cancelGetPageBitmap or close clears it. Synchronous rendering returns
 * null and page links are not provided. Worker posting and cache trimming are delegated to the
 * TetraPdfLibrary given at construction.
 */
package com.cynovia.sitibv.dpp.russianews.pdf;

import com.adobe.mupdf.LinkInfo;
import com.adobe.reader.ARDocViewManager;
import com.adobe.reader.PageView;
import com.cynovia.sitibv.dpp.russianews.image.RefCountedBitmap;

public class TetraPdfDocument extends PdfDocument
{
    private final PageView _pageView;

    public TetraPdfDocument(final TetraPdfLibrary pdfLib, final String filePath)
    {
        super(pdfLib, filePath);
        _pageView = new PageView(this);
    }

    @Override
    public synchronized void close()
    {
        super.close();
        _pageView.closeDocument();
    }

    public void postToWorkerThread(Runnable runnableObj)
    {
        // The cast holds because the constructor only accepts a TetraPdfLibrary.
        if(_pdfLibrary == null)
        {
            throw new IllegalStateException("_pdfLibrary is null");
        }
        ((TetraPdfLibrary) _pdfLibrary).postToWorkerThread(runnableObj);
    }

    @Override
    public synchronized void getPageBitmapAsync(PdfPageBitmapRequest request)
    {
        if(!_renderPending.compareAndSet(false, true))
        {
            throw new UnsupportedOperationException("Prior getPageBitmap has not returned.");
        }
        //Set as current pdf (if current pdf is changed, the PdfDocument._refCount will be updated).
        _pdfLibrary.onGetPageBitmap(this);
        //
        if (!_opened)
        {
            // Until onOpened has run, every request goes to openDocument rather than
            // getPageBitmap.
            _pageView.openDocument(request);
        }
        else
        {
            _pageView.getPageBitmap(request);
        }
    }

    @Override
    public RefCountedBitmap getPageBitmapSync(PdfPageBitmapRequest request)
    {
        //Not support
        return null;
    }

    @Override
    public void cancelGetPageBitmap()
    {
        // getAndSet cancels the PageView only when a render was actually pending, and only once if
        // two cancels race.
        if(_renderPending.getAndSet(false))
        {
            _pageView.cancelGetPageBitmap();
        }
    }

    public void trimCache(ARDocViewManager docViewManagerExcluded)
    {
        if(_pdfLibrary != null)
        {
            ((TetraPdfLibrary) _pdfLibrary).trimCache(docViewManagerExcluded);
        }
    }

    public void onOpened()
    {
        _opened = true;
    }

    public PageView getPageView()
    {
        return _pageView;
    }

    @Override
    public LinkInfo[] getPageLinks(int pageNum)
    {
        // Returns null rather than an empty array, so callers must check the result.
        return null;
    }
 }

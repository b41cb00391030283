/*
 * Base class for a reference-counted PDF document shared through a library cache. AddRef and
 * Release count its holders, and the library closes and uncaches the document when the count
 * returns to zero. Attached sinks receive onPageBitmapReady results. _renderPending is the
 * one-render-at-a-time flag: subclasses set it when a render starts, and completion, cancellation
 * or close clear it.
 */
package com.cynovia.sitibv.dpp.russianews.pdf;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.adobe.mupdf.LinkInfo;
import com.adobe.reader.IPdfDocumentAdviseSink;
import com.cynovia.sitibv.dpp.russianews.image.RefCountedBitmap;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class PdfDocument
{
    /**
     * Changed only under the instance lock, through AddRef and Release.
     */
    protected int _refCount = 0;
    protected List<IPdfDocumentAdviseSink> _sinkList = new ArrayList<>();
    protected AtomicBoolean _renderPending = new AtomicBoolean(false);
    //
    protected volatile boolean _opened = false;
    protected LinkInfo[] _linkInfo = null;
    //
    protected final PdfLibrary _pdfLibrary;
    protected final String _filePath;

    public PdfDocument(final PdfLibrary pdfLibrary, final String filePath)
    {
        _pdfLibrary = pdfLibrary;
        _filePath = filePath;
    }

    public synchronized void AddRef()
    {
        _refCount++;
    }

    public synchronized int Release()
    {
        // Releasing more times than references were added throws instead of letting the count go
        // negative.
        if(_refCount <= 0)
        {
            throw new UnsupportedOperationException("Invalid refCount in PdfDocument.Release().");
        }
        _refCount--;
        return _refCount;
    }

    public synchronized void attachSink(final IPdfDocumentAdviseSink sink)
    {
        // Null and duplicate sinks are ignored, so a sink attached twice is notified once.
        if(sink != null && !_sinkList.contains(sink))
        {
            _sinkList.add(sink);
        }
    }

    public synchronized void detachSink(final IPdfDocumentAdviseSink sink)
    {
        if(sink != null && _sinkList.contains(sink))
        {
            _sinkList.remove(sink);
        }
    }

    /**
     * Always reports success; the shown subclasses set _opened themselves, MuPdfDocument in its
     * constructor and TetraPdfDocument through onOpened.
     */
    public boolean open()
    {
        return true;
    }

    public boolean isOpened()
    {
        return _opened;
    }

    public synchronized void close()
    {
        _renderPending.set(false);
        _opened = false;
    }

    public String getFilePath()
    {
        return _filePath;
    }

    public void onPageBitmapReady(final int status, final int pageNum, final Bitmap bitmap, final Rect cropBox)
    {
        //Clear the pending render flag.
        _renderPending.set(false);
        //
        final List<IPdfDocumentAdviseSink> sinkListCopy;
        synchronized (this)
        {
            //Copy the sink list so the callbacks run outside the lock
            sinkListCopy = new ArrayList<>(_sinkList);
        }
        // Iterating the copy means a sink that detaches itself during the callback changes only
        // the live list, not this loop.
        for(final IPdfDocumentAdviseSink sink : sinkListCopy)
        {
            sink.onPageBitmapReady(status, pageNum, bitmap, cropBox);
        }
    }

    public abstract void cancelGetPageBitmap();

    public abstract void getPageBitmapAsync(PdfPageBitmapRequest request);

    public abstract RefCountedBitmap getPageBitmapSync(PdfPageBitmapRequest request);

    public abstract LinkInfo[] getPageLinks(int pageNum);
 }

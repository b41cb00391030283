/*
 * Keeps process-wide state in static fields: the app context, a ConcurrentHashMap of open
 * documents keyed by file path, and the current document, which is the one most recently rendered.
 * Subclasses add to the map in newPdfDocument. releasePdfDocument drops one reference and, at
 * zero, closes and uncaches the document. The current document holds one extra reference of its
 * own, taken in onGetPageBitmap and given back when another document becomes current or in
 * releaseResources.
 */
package com.cynovia.sitibv.dpp.russianews.pdf;

import android.content.Context;

import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

//Android PDF library
//Keeps a cache of PDF documents by file path.
public abstract class PdfLibrary
{
    protected static boolean _initialized = false;
    protected static Context _appContext = null;
    protected static PdfDocument _currentPdf = null;
    /**
     * Replaced in each constructor, so a new library instance forgets documents cached by an
     * earlier one.
     */
    protected static ConcurrentHashMap<String, PdfDocument> _pdfDocMap = null;

    public PdfLibrary(Context context)
    {
        if(context == null)
        {
            throw new NullPointerException("context was null");
        }
        _appContext = context;
        _pdfDocMap = new ConcurrentHashMap<>();
    }

    public synchronized void releasePdfDocument(PdfDocument pdfDoc)
    {
        // A null document, or a library whose initialization failed, is ignored and the count
        // stays unchanged.
        if (_initialized && pdfDoc != null)
        {
            if(pdfDoc.Release() == 0)
            {
                DpsLog.d(DpsLogCategory.PDF, "PdfLibrary.releasePdfDocument: %s", pdfDoc.getFilePath());
                pdfDoc.close();
                _pdfDocMap.remove(pdfDoc.getFilePath());
            }
        }
    }

    public synchronized void onGetPageBitmap(PdfDocument pdfDoc)
    {
        DpsLog.d(DpsLogCategory.PDF, "PdfLibrary.onGetPageBitmap: %s", pdfDoc.getFilePath());
        // AddRef comes before releasing the old current document, so when pdfDoc is already
        // current with count 2, the count goes to 3 and back to 2 and the document is never
        // closed.
        pdfDoc.AddRef();
        releasePdfDocument(_currentPdf);
        _currentPdf = pdfDoc;
    }

    public synchronized void releaseResources()
    {
        if(_initialized)
        {
            //Release current pdf document
            releasePdfDocument(_currentPdf);
            _currentPdf = null;

            //Check if any PdfDocument leaked.
            if (!_pdfDocMap.isEmpty())
            {
                DpsLog.w(DpsLogCategory.PDF, "PdfLibrary.releaseResources: PdfDocument leak(%d) is detected", _pdfDocMap.size());
                for (Map.Entry<String, PdfDocument> entry : _pdfDocMap.entrySet())
                {
                    PdfDocument pdfDoc = entry.getValue();
                    pdfDoc.close();
                }
                _pdfDocMap.clear();
            }
        }
    }

    public PdfDocument getCurrentPdf()
    {
        return _currentPdf;
    }

    public abstract PdfDocument newPdfDocument(String filePath);

    public abstract void postToWorkerThread(Runnable runnableObj);
}

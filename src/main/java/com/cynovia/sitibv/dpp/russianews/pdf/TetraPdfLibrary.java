/*
 * Library backend that loads a native reader library from the app's data directory, initializes
 * the reader app, and creates a static ARViewer that runs posted work and trims page caches. If
 * native initialization fails, _initialized stays false and newPdfDocument returns null. Documents
 * are cached by path as in the base class, with each call adding one reference. releaseResources
 * releases the current document and any leaked ones, then trims every cached page and releases the
 * reader's bitmap pool.
 */
package com.cynovia.sitibv.dpp.russianews.pdf;

import android.content.Context;

import com.adobe.reader.ARApp;
import com.adobe.reader.ARDocViewManager;
import com.adobe.reader.ARViewer;
import com.adobe.reader.JNIInitializer;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;

public class TetraPdfLibrary extends PdfLibrary
{
    private static ARViewer _arViewer = null;

    public TetraPdfLibrary(Context context)
    {
        super(context);
        //
        _initialized = JNIInitializer.ensureInit(context.getApplicationInfo().dataDir + "/lib/libAdobeReader.so");
        if(_initialized)
        {
            //Initialize the reader app
            ARApp.init(_appContext);

            //Setup PdfViewer
            _arViewer = new ARViewer(_appContext, this);
        }
        else
        {
            DpsLog.e(DpsLogCategory.PDF, "PdfLibrary initialization failed.");
        }
    }

    @Override
    public synchronized PdfDocument newPdfDocument(String filePath)
    {
        if(filePath == null || filePath.isEmpty())
        {
            throw new IllegalArgumentException("PDF filePath argument is invalid.");
        }

        PdfDocument pdfDoc = null;
        if (_initialized)
        {
            // The reader's bitmap pool is told about every request, including requests served from
            // the cache.
            ARApp.getBitmapPool().onNewPDFDocument();
            //
            pdfDoc = _pdfDocMap.get(filePath);
            if(pdfDoc == null)
            {
                DpsLog.d(DpsLogCategory.PDF, "PdfLibrary.newPdfDocument %s",filePath);
                pdfDoc = new TetraPdfDocument(this, filePath);
                _pdfDocMap.put(filePath, pdfDoc);
            }
            pdfDoc.AddRef();
        }
        return pdfDoc;
    }

    @Override
    public void postToWorkerThread(Runnable runnableObj)
    {
        // Work posted while no viewer exists is dropped without any log.
        if(_arViewer != null)
        {
            _arViewer.postToWorkerThread(runnableObj);
        }
    }

    @Override
    public synchronized void releaseResources()
    {
        super.releaseResources();
        //
        trimCache(null);
        //
        ARApp.getBitmapPool().releaseResource();
    }

    //This method is used to release cache pages.
    //If docViewManagerExcluded is not null, it will not release the cached pages that belong to it.
    public synchronized void trimCache(ARDocViewManager docViewManagerExcluded)
    {
        if(_arViewer != null)
        {
            _arViewer.trimCache(docViewManagerExcluded);
        }
    }
}

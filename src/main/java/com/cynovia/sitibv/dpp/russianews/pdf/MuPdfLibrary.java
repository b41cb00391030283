/*
 * Creates MuPdfDocument instances, one per file path, from the shared document cache, and runs
 * posted work on a single MuPdfWorkerThread. The constructor starts the worker once per process,
 * keeping it in a static field. It then blocks until that thread reports ready, meaning the thread
 * has built its message handler. Each document receives the BitmapPool held in a static field that
 * Dagger static injection fills.
 */
package com.cynovia.sitibv.dpp.russianews.pdf;

import android.content.Context;

import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.image.BitmapPool;

import javax.inject.Inject;

public class MuPdfLibrary extends PdfLibrary
{
    @Inject
    static BitmapPool _bitmapPool;
    //
    private static MuPdfWorkerThread _workerThread = null;

    public MuPdfLibrary(Context context)
    {
        super(context);
        //
        _initialized = true;

        //start the worker thread
        final Object readySignal = new Object();
        // The worker is kept in a static field, so every library instance shares the thread
        // that postToWorkerThread uses.
        if(_workerThread == null)
        {
            _workerThread = new MuPdfWorkerThread(readySignal);
            _workerThread.start();
        }
        //wait for the worker thread to run
        synchronized(readySignal)
        {
            try
            {
                // Looping on isReady covers both the case where the worker signalled before this
                // thread began waiting and spurious wakeups.
                while(!_workerThread.isReady())
                {
                    readySignal.wait();
                }
            }
            catch (InterruptedException ignore)
            {

            }
        }
    }

    @Override
    public synchronized MuPdfDocument newPdfDocument(String filePath)
    {
        if( filePath == null || filePath.isEmpty() )
        {
            throw new IllegalArgumentException("PDF filePath argument is invalid.");
        }

        // Repeated calls with the same path return the same document, and every call, cached or
        // new, adds one reference that the caller gives back through releasePdfDocument.
        MuPdfDocument pdfDoc = (MuPdfDocument) _pdfDocMap.get(filePath);
        if(pdfDoc == null)
        {
            DpsLog.d(DpsLogCategory.PDF, "PdfLibrary.newPdfDocument %s",filePath);
            pdfDoc = new MuPdfDocument(this, _bitmapPool, filePath);
            _pdfDocMap.put(filePath, pdfDoc);
        }
        pdfDoc.AddRef();
        return pdfDoc;
    }

    @Override
    public void postToWorkerThread(Runnable runnableObj)
    {
        _workerThread.post(runnableObj);
    }
}

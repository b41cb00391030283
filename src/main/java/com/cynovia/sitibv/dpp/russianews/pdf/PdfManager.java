/*
 * Singleton entry point that hands out the PDF library chosen by PdfUtils.enableMuPDF. Each
 * library lives in its own holder class, so it is built with the application context only when
 * first requested, and at most once per process by class initialization. A holder that is never
 * requested is not initialized.
 */
package com.cynovia.sitibv.dpp.russianews.pdf;

import com.google.common.util.concurrent.ListenableFutureTask;
import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.utils.PdfUtils;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.PrioritizedTaskScheduler;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class PdfManager
{
    @Inject
    public PdfManager()
    {

    }

    @Inject
    BackgroundExecutor _backgroundExecutor;

    PrioritizedTaskScheduler<Integer, ListenableFutureTask<Boolean>> _taskScheduler =
            new PrioritizedTaskScheduler<>(_backgroundExecutor, 1);

    public PdfLibrary getPdfLibrary()
    {
         // The flag is read on every call, so the library returned follows its value at that
         // moment.
         return PdfUtils.enableMuPDF ? MuPdfLibraryHolder.muPdfLibraryInstance : TetraPdfLibraryHolder.tetraPdfLibraryInstance;
    }

    private static class MuPdfLibraryHolder
    {
        public static final MuPdfLibrary muPdfLibraryInstance = new MuPdfLibrary(MainApplication.getAppContext());
    }

    private static class TetraPdfLibraryHolder
    {
        public static final TetraPdfLibrary tetraPdfLibraryInstance = new TetraPdfLibrary(MainApplication.getAppContext());
    }
}

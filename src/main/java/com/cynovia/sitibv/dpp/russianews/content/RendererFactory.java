/*
 * Singleton that picks a renderer per asset type and gives all renderers of one type a shared
 * prioritized scheduler on the same background executor: every PDF renderer it makes uses
 * _pdfScheduler and every raster renderer uses _rasterScheduler. The injected PdfManager,
 * BitmapFactory, ThreadUtils and FileUtils are handed to each renderer. releaseResources empties
 * both schedulers and then queues the PDF library's own release on the PDF scheduler.
 */
package com.cynovia.sitibv.dpp.russianews.content;

import android.graphics.Rect;

import com.google.common.util.concurrent.ListenableFutureTask;
import com.cynovia.sitibv.dpp.russianews.articlemodel.Asset;
import com.cynovia.sitibv.dpp.russianews.articlemodel.PdfAsset;
import com.cynovia.sitibv.dpp.russianews.articlemodel.RasterAsset;
import com.cynovia.sitibv.dpp.russianews.image.BitmapFactory;
import com.cynovia.sitibv.dpp.russianews.model.Article;
import com.cynovia.sitibv.dpp.russianews.pdf.PdfLibrary;
import com.cynovia.sitibv.dpp.russianews.pdf.PdfManager;
import com.cynovia.sitibv.dpp.russianews.utils.FileUtils;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.PrioritizedTaskScheduler;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils;

import java.util.concurrent.Callable;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class RendererFactory {

    /**
     * Shared by every PdfAssetRenderer this factory creates, and also used for the library release
     * task.
     */
    private final PrioritizedTaskScheduler<LoadPriority, ListenableFutureTask<?>> _pdfScheduler;
    private final PrioritizedTaskScheduler<LoadPriority, ListenableFutureTask<?>> _rasterScheduler;
    private final BackgroundExecutor _executor;

    @Inject PdfManager _pdfManager;
    @Inject BitmapFactory _bitmapFactory;
    @Inject ThreadUtils _threadUtils;
    @Inject FileUtils _fileUtils;

    @Inject
    public RendererFactory(BackgroundExecutor executor) {
        _executor = executor;
        // Only the executor is used here because the @Inject fields are set after the constructor
        // returns.
        _pdfScheduler = new PrioritizedTaskScheduler<LoadPriority, ListenableFutureTask<?>>(_executor, 1);
        _rasterScheduler = new PrioritizedTaskScheduler<LoadPriority, ListenableFutureTask<?>>(_executor, 1);
    }

    /**
     * Create and return Renderer for a given Asset based on the asset type
     *
     * @param asset the asset to render
     * @return the renderer for asset
     */
    public AbstractRenderer rendererForAsset(Article article, Asset asset) {
        AbstractRenderer renderer;
        if (asset instanceof PdfAsset) {
            // Default PDF renderer: not scalable and no sub-page region; its declared size comes
            // from the asset.
            renderer = new PdfAssetRenderer(article, (PdfAsset) asset, _pdfScheduler, _pdfManager, false, null, _threadUtils, _bitmapFactory, _fileUtils);
            renderer.setContentDeclaredSize(asset.size);
        } else if (asset instanceof RasterAsset) {
            // Raster renderers get no declared content size.
            renderer = new RasterAssetRenderer((RasterAsset) asset, _rasterScheduler, _bitmapFactory);
        } else {
            // A null asset fails both instanceof checks and then throws NullPointerException from
            // getClass() instead of this exception.
            throw new IllegalArgumentException("Invalid asset type: " + asset.getClass().getName());
        }

        return renderer;
    }

    /**
     * Special method to allow different PdfAssetRenderer
     *
     * @param asset the asset to render
     * @return the renderer for asset
     */
    public AbstractRenderer rendererForPdfAsset(Article article, PdfAsset asset, boolean scalable, Rect subPageRegion) {
        // Unlike rendererForAsset, the caller chooses scalable and the sub-page region;
        // PdfAssetView later reads that region back through the renderer.
        AbstractRenderer renderer = new PdfAssetRenderer(article, asset, _pdfScheduler, _pdfManager, scalable, subPageRegion, _threadUtils, _bitmapFactory, _fileUtils);
        renderer.setContentDeclaredSize(asset.size);

        return renderer;
    }

    /**
     * Cancel all tasks in schedulers and schedule the release of the PDF library resources
     */
    public void releaseResources() {
        _pdfScheduler.cancelAll();
        _rasterScheduler.cancelAll();
        // The release is queued on the PDF scheduler rather than run on the calling thread, after
        // cancelAll has emptied both queues, so it goes through the same queue as PDF rendering;
        // it is scheduled with a null priority.
        ListenableFutureTask<Boolean> releaseResourceTask = ListenableFutureTask.create(newPDFLibraryReleaseResourceCallable(_pdfManager.getPdfLibrary()));
        _pdfScheduler.schedule(releaseResourceTask, null);
    }

    /**
     * release resources used by the PDF library
     */
    private static Callable<Boolean> newPDFLibraryReleaseResourceCallable(final PdfLibrary pdfLib) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                pdfLib.releaseResources();
                // Returns true once releaseResources returns; an exception from it ends up in the
                // future task instead of reaching the caller.
                return true;
            }
        };
    }
}

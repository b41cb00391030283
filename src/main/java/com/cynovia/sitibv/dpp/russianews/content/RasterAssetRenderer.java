/*
 * Renders a raster asset by decoding the image file at its URI through BitmapFactory; the
 * prioritized scheduler given to the constructor is passed straight to AbstractRenderer, which
 * owns scheduling.
 */
package com.cynovia.sitibv.dpp.russianews.content;

import com.google.common.util.concurrent.ListenableFutureTask;
import com.cynovia.sitibv.dpp.russianews.articlemodel.RasterAsset;
import com.cynovia.sitibv.dpp.russianews.image.BitmapFactory;
import com.cynovia.sitibv.dpp.russianews.image.RefCountedBitmap;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.PrioritizedTaskScheduler;

public class RasterAssetRenderer extends AbstractRenderer {

    private final RasterAsset _asset;

    private final BitmapFactory _bitmapFactory;

    public RasterAssetRenderer(RasterAsset asset, PrioritizedTaskScheduler<LoadPriority, ListenableFutureTask<?>> executor, BitmapFactory bitmapFactory) {
        super(executor);
        _asset = asset;
        _bitmapFactory = bitmapFactory;
    }

    @Override
    public RefCountedBitmap render() {
        // Only the URI's path part is used and read as a local file path.
        return _bitmapFactory.decodeFile(_asset.uri.getPath());
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + ", uri:" + _asset.uri;
    }
}

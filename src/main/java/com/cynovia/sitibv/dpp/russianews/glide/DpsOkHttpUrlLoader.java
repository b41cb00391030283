package com.cynovia.sitibv.dpp.russianews.glide;

import android.content.Context;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;

import java.io.InputStream;

/**
 * Model loader that loads plain Glide URLs over OkHttp.
 *
 * @see com.cynovia.sitibv.dpp.russianews.glide.DpsOkHttpFetcher
 */
public class DpsOkHttpUrlLoader implements ModelLoader<GlideUrl, InputStream> {

    /**
     * A new fetcher is made for every request; the requested size does not change what is loaded.
     */
    @Override
    public DataFetcher<InputStream> getResourceFetcher(GlideUrl model, int width, int height) {
        return new DpsOkHttpFetcher(model);
    }

    public static class Factory implements ModelLoaderFactory<GlideUrl, InputStream> {
        @Override
        public ModelLoader<GlideUrl, InputStream> build(Context context, GenericLoaderFactory factories) {
            return new DpsOkHttpUrlLoader();
        }

        /**
         * Loaders keep no state, so there is nothing to release.
         */
        @Override
        public void teardown() {
        }
    }
}

/*
 * Connects Glide to DpsContentElementFetcher. The factory builds a stateless loader, and for each
 * request the loader creates a new fetcher for the DpsGlideUrl model.
 */
package com.cynovia.sitibv.dpp.russianews.glide;

import android.content.Context;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;

import java.io.InputStream;

/**
 * Model loader that creates a DpsContentElementFetcher for each DpsGlideUrl.
 *
 * @see com.cynovia.sitibv.dpp.russianews.glide.DpsContentElementFetcher
 */
public class DpsContentElementLoader implements ModelLoader<DpsGlideUrl, InputStream> {

    @Override
    public DataFetcher<InputStream> getResourceFetcher(DpsGlideUrl model, int width, int height) {
        // Width and height are not passed on, so the fetcher picks its source only from stored
        // files or the network.
        return new DpsContentElementFetcher(model);
    }

    public static class Factory implements ModelLoaderFactory<DpsGlideUrl, InputStream> {
        @Override
        public ModelLoader<DpsGlideUrl, InputStream> build(Context context, GenericLoaderFactory factories) {
            return new DpsContentElementLoader();
        }

        /**
         * Nothing to release, because the loader it builds holds no state.
         */
        @Override
        public void teardown() {
        }
    }
}

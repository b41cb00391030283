/*
 * Configures Glide for the app. It sets the default decode format and a 250 MB LRU disk cache in a
 * DpsDiskCache folder, which goes under the external cache directory, or under the internal one
 * when external storage is unavailable. It registers DpsOkHttpUrlLoader for plain GlideUrl models
 * and DpsContentElementLoader for DpsGlideUrl models, so content element images check collection
 * storage before going to the network.
 */
package com.cynovia.sitibv.dpp.russianews.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.GlideModule;
import com.cynovia.sitibv.dpp.russianews.MainApplication;

import java.io.File;
import java.io.InputStream;

/**
 * Implementation of the Glide module interface.
 */
public class DpsGlideModule implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        builder.setDecodeFormat(DecodeFormat.DEFAULT);

        builder.setDiskCache(new DiskCache.Factory() {
            @Override
            public DiskCache build() {
                // getExternalCacheDir returns null when external storage is not available, which
                // is why the internal cache is used as a fallback.
                File cacheLocation = MainApplication.getAppContext().getExternalCacheDir();
                if (cacheLocation==null) {
                    cacheLocation = MainApplication.getAppContext().getCacheDir();
                }
                cacheLocation = new File(cacheLocation, "DpsDiskCache");
                // The result is ignored; mkdirs also returns false when the folder already exists.
                cacheLocation.mkdirs();

                // LRU disk cache of 250 MB
                return DpsDiskLruCacheWrapper.get(cacheLocation, 262144000);
            }
        });
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
        glide.register(GlideUrl.class, InputStream.class, new DpsOkHttpUrlLoader.Factory());
        // Registered for the subclass itself, so DpsGlideUrl models get the loader that checks
        // stored files first.
        glide.register(DpsGlideUrl.class, InputStream.class, new DpsContentElementLoader.Factory());
    }

}

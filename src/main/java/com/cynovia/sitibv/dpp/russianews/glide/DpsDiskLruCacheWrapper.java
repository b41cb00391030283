package com.cynovia.sitibv.dpp.russianews.glide;

import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;

import java.io.File;

/**
 * Glide's LRU disk cache, kept where the pinning code can reach it: get() returns the cache that
 * Glide built through DpsGlideModule, so images Glide already has on disk can be copied instead of
 * downloaded again. Its files are found by the same keys as DpsSafeKeyGenerator makes.
 */
public class DpsDiskLruCacheWrapper extends DiskLruCacheWrapper {

    private static DpsDiskLruCacheWrapper _wrapper = null;

    protected DpsDiskLruCacheWrapper(File directory, int maxSize) {
        super(directory, maxSize);
    }

    /**
     * Creates the cache on the first call; later calls return that one whatever they pass.
     */
    public static synchronized DiskCache get(File directory, int maxSize) {
        if (_wrapper == null) {
            _wrapper = new DpsDiskLruCacheWrapper(directory, maxSize);
        }
        return _wrapper;
    }

    /**
     * @return the cache, or null while Glide has not built it yet
     */
    public static synchronized DiskCache get() {
        return _wrapper;
    }
}

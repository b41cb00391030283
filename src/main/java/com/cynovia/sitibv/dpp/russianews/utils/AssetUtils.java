package com.cynovia.sitibv.dpp.russianews.utils;

import android.content.Context;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Provides utility method for accessing assets.
 */
@Singleton
public class AssetUtils
{
    /** Android context */
    private Context _context;

    /**
     * Public constructor.
     */
    @Inject
    public AssetUtils(Context context)
    {
        _context = context;
    }
}

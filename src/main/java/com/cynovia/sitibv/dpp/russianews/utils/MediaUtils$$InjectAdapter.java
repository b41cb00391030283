/*
 * Supplies MediaUtils to the Dagger graph with no member injection; get runs the constructor,
 * which fetches the audio service, so the application context must already exist.
 */
package com.cynovia.sitibv.dpp.russianews.utils;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * Adapter class generated for dagger injection.
 *
 */
public final class MediaUtils$$InjectAdapter extends Binding<MediaUtils> implements Provider<MediaUtils>
{

    public MediaUtils$$InjectAdapter()
    {
        super("com.cynovia.sitibv.dpp.russianews.utils.MediaUtils", "members/com.cynovia.sitibv.dpp.russianews.utils.MediaUtils", true, MediaUtils.class);
    }

    @Override
    public MediaUtils get()
    {
        final MediaUtils result = new MediaUtils();

        return result;
    }
}

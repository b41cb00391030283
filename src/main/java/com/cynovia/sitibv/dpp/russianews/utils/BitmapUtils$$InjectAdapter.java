/*
 * Dagger binding for BitmapUtils. The constructor registers the provider key, the members key and
 * the singleton flag, and get() builds each instance through the no-argument constructor.
 */
package com.cynovia.sitibv.dpp.russianews.utils;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class BitmapUtils$$InjectAdapter extends Binding<BitmapUtils> implements Provider<BitmapUtils> {

    public BitmapUtils$$InjectAdapter() {
        super("com.cynovia.sitibv.dpp.russianews.utils.BitmapUtils", "members/com.cynovia.sitibv.dpp.russianews.utils.BitmapUtils", true, BitmapUtils.class);
    }
    
    @Override
    public BitmapUtils get() {
        BitmapUtils result = new BitmapUtils();
        return result;
    }
    
}

/*
 * Dagger singleton binding for BackdoorUtils; it has no dependencies, so there is no attach step
 * and get only calls the empty constructor.
 */
package com.cynovia.sitibv.dpp.russianews.utils;

import dagger.internal.Binding;

import javax.inject.Provider;

/** 
 * Injection adapter for Dagger
 */
public final class BackdoorUtils$$InjectAdapter extends Binding<BackdoorUtils> implements Provider<BackdoorUtils> {

    public BackdoorUtils$$InjectAdapter() {
        super("com.cynovia.sitibv.dpp.russianews.utils.BackdoorUtils", "members/com.cynovia.sitibv.dpp.russianews.utils.BackdoorUtils", true, BackdoorUtils.class);
    }

    @Override
    public BackdoorUtils get() {
        BackdoorUtils result = new BackdoorUtils();
        return result;
    }

}

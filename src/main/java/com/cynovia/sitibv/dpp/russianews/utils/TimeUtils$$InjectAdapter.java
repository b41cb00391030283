/*
 * Dagger binding for the dependency-free `TimeUtils`: `get` only calls the no-argument
 * constructor, and the true flag marks the binding as a singleton.
 */
package com.cynovia.sitibv.dpp.russianews.utils;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class TimeUtils$$InjectAdapter extends Binding<TimeUtils> implements Provider<TimeUtils> {

	public TimeUtils$$InjectAdapter() {
		super("com.cynovia.sitibv.dpp.russianews.utils.TimeUtils", "members/com.cynovia.sitibv.dpp.russianews.utils.TimeUtils", true, TimeUtils.class);
	}

	@Override
    public TimeUtils get() {
        TimeUtils result = new TimeUtils();
        return result;
    }

}

/*
 * Provides BackgroundExecutor to Dagger's object graph through its no-argument constructor. The
 * true flag marks the binding as singleton, so Dagger keeps the first instance and every requester
 * shares one cached thread pool.
 */
package com.cynovia.sitibv.dpp.russianews.utils.concurrent;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * Dagger injection class that we can bind the {@link BackgroundExecutor} to as a
 * singleton.
 */
public final class BackgroundExecutor$$InjectAdapter extends Binding<BackgroundExecutor> implements Provider<BackgroundExecutor> {
    public BackgroundExecutor$$InjectAdapter() {
        super("com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor",
                "members/com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor",
                true,
                BackgroundExecutor.class);
    }

    @Override
    public BackgroundExecutor get() {
        BackgroundExecutor result = new BackgroundExecutor();
        return result;
    }

}

package com.cynovia.sitibv.dpp.russianews.utils.concurrent;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * Dagger injector class that will inject a singleton of this instance every
 * time it is requested.
 */
public final class ThreadUtils$$InjectAdapter extends Binding<ThreadUtils> implements Provider<ThreadUtils> {
    public ThreadUtils$$InjectAdapter() {
        // true marks the binding as singleton, so all users share one ThreadUtils.
        super("com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils",
                "members/com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils",
                true,
                ThreadUtils.class);
    }

    @Override
    public ThreadUtils get() {
        ThreadUtils result = new ThreadUtils();
        return result;
    }

}

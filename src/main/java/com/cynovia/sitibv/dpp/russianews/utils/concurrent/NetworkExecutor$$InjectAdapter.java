/*
 * Provides NetworkExecutor to Dagger's object graph through its no-argument constructor. The true
 * flag marks the binding as singleton, so all requesters share the one five-thread pool rather
 * than each creating its own.
 */
package com.cynovia.sitibv.dpp.russianews.utils.concurrent;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * Dagger injection class that we can bind the {@link NetworkExecutor} to as a
 * singleton.
 */
public final class NetworkExecutor$$InjectAdapter extends Binding<NetworkExecutor> implements Provider<NetworkExecutor> {
    public NetworkExecutor$$InjectAdapter() {
        super("com.cynovia.sitibv.dpp.russianews.utils.concurrent.NetworkExecutor",
                "members/com.cynovia.sitibv.dpp.russianews.utils.concurrent.NetworkExecutor",
                true,
                NetworkExecutor.class);
    }

    @Override
    public NetworkExecutor get() {
        NetworkExecutor result = new NetworkExecutor();
        return result;
    }

}

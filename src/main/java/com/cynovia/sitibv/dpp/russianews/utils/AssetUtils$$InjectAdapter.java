/*
 * Dagger binding for AssetUtils, which uses constructor injection: attach resolves the Context
 * binding and get passes its value to the constructor. Context goes into getBindings rather than
 * injectMembersBindings because it is needed to build the object, not to fill fields afterwards.
 */
package com.cynovia.sitibv.dpp.russianews.utils;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/** 
 * Injection adapter for Dagger
 */
public final class AssetUtils$$InjectAdapter extends Binding<AssetUtils> implements Provider<AssetUtils> {
    private Binding<Context> context;

    public AssetUtils$$InjectAdapter() {
        super("com.cynovia.sitibv.dpp.russianews.utils.AssetUtils", "members/com.cynovia.sitibv.dpp.russianews.utils.AssetUtils", true, AssetUtils.class);
    }

    @Override
    public void attach(Linker linker) {
        context = (Binding<Context>) linker.requestBinding("android.content.Context", AssetUtils.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        getBindings.add(context);
    }

    @Override
    public AssetUtils get() {
        AssetUtils result = new AssetUtils(context.get());
        return result;
    }

}

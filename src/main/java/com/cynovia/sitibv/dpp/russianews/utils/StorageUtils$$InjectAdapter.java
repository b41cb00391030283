/*
 * Supplies a ready `StorageUtils` to the Dagger object graph. `attach` looks up seven dependency
 * bindings by their string keys. `getDependencies` reports the first four as needed to construct
 * the object and the last three as needed for member injection. `get` calls the constructor with
 * the four, then `injectMembers` fills the three package-visible fields. `attach` must run first,
 * because every binding field stays null until it does.
 */
package com.cynovia.sitibv.dpp.russianews.utils;

import com.cynovia.sitibv.dpp.russianews.signal.SignalFactory;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class StorageUtils$$InjectAdapter extends Binding<StorageUtils> implements Provider<StorageUtils>, MembersInjector<StorageUtils> {
    private Binding<SharedPreferencesFactory> sharedPreferencesFactoryBinding;
    private Binding<BackgroundExecutor> backgroundExecutorBinding;
    private Binding<SignalFactory> signalFactoryBinding;
    private Binding<ActivityLifecycleService> activityLifecycleServiceBinding;
    private Binding<DeviceUtils> deviceUtilsBinding;
    private Binding<FileUtils> fileUtilsBinding;
    private Binding<StorageLocationFactory> storageLocationFactoryBinding;


    public StorageUtils$$InjectAdapter() {
        super("com.cynovia.sitibv.dpp.russianews.utils.StorageUtils", "members/com.cynovia.sitibv.dpp.russianews.utils.StorageUtils", true, com.cynovia.sitibv.dpp.russianews.utils.StorageUtils.class);
    }


    @Override
    public void attach(Linker linker) {
        // Each binding is looked up by the fully qualified class name used as its key, with
        // `StorageUtils` recorded as the class that requires it; the cast is unchecked because the
        // linker returns an untyped binding.
        sharedPreferencesFactoryBinding = (Binding<SharedPreferencesFactory>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.SharedPreferencesFactory", com.cynovia.sitibv.dpp.russianews.utils.StorageUtils.class, getClass().getClassLoader());
        backgroundExecutorBinding = (Binding<BackgroundExecutor>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor", com.cynovia.sitibv.dpp.russianews.utils.StorageUtils.class, getClass().getClassLoader());
        signalFactoryBinding = (Binding<SignalFactory>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.signal.SignalFactory", com.cynovia.sitibv.dpp.russianews.utils.StorageUtils.class, getClass().getClassLoader());
        activityLifecycleServiceBinding = (Binding<ActivityLifecycleService>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.ActivityLifecycleService", com.cynovia.sitibv.dpp.russianews.utils.StorageUtils.class, getClass().getClassLoader());
        deviceUtilsBinding = (Binding<DeviceUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.DeviceUtils", com.cynovia.sitibv.dpp.russianews.utils.StorageUtils.class, getClass().getClassLoader());
        fileUtilsBinding = (Binding<FileUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.FileUtils", com.cynovia.sitibv.dpp.russianews.utils.StorageUtils.class, getClass().getClassLoader());
        storageLocationFactoryBinding = (Binding<StorageLocationFactory>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.StorageLocationFactory", com.cynovia.sitibv.dpp.russianews.utils.StorageUtils.class, getClass().getClassLoader());
    }


    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // These four feed the constructor in `get`, so the graph must resolve them before any
        // instance can exist.
        getBindings.add(sharedPreferencesFactoryBinding);
        getBindings.add(backgroundExecutorBinding);
        getBindings.add(signalFactoryBinding);
        getBindings.add(activityLifecycleServiceBinding);
        // These three are only needed by `injectMembers`, which runs after construction.
        injectMembersBindings.add(deviceUtilsBinding);
        injectMembersBindings.add(fileUtilsBinding);
        injectMembersBindings.add(storageLocationFactoryBinding);
    }


    @Override
    public com.cynovia.sitibv.dpp.russianews.utils.StorageUtils get() {
        // The argument order must match the `StorageUtils` constructor (preferences factory,
        // executor, signal factory, lifecycle service); the constructor cannot use the three
        // injected fields, since they are still null at that point.
        com.cynovia.sitibv.dpp.russianews.utils.StorageUtils result = new com.cynovia.sitibv.dpp.russianews.utils.StorageUtils(sharedPreferencesFactoryBinding.get(), backgroundExecutorBinding.get(), signalFactoryBinding.get(), activityLifecycleServiceBinding.get());
        injectMembers(result);
        return result;
    }


    @Override
    public void injectMembers(com.cynovia.sitibv.dpp.russianews.utils.StorageUtils object) {
        // Direct field writes work because the fields are package-private and this adapter lives
        // in the same package.
        object._deviceUtils = deviceUtilsBinding.get();
        object._fileUtils = fileUtilsBinding.get();
        object._storageLocationFactory = storageLocationFactoryBinding.get();
    }

}

/*
 * Supplies PinManager instances to the Dagger 1 object graph by hand-wiring its ten constructor
 * dependencies. The graph first calls attach to resolve a Binding for each dependency key. It then
 * calls getDependencies so the linker can check those bindings. After that, get builds a
 * PinManager from their current values. attach must run before get, because every binding field
 * stays null until attach has filled it.
 */
package com.cynovia.sitibv.dpp.russianews.collectionview.pinning;

import com.cynovia.sitibv.dpp.russianews.analytics.CollectionEvents;
import com.cynovia.sitibv.dpp.russianews.operation.OperationFactory;
import com.cynovia.sitibv.dpp.russianews.signal.SignalFactory;
import com.cynovia.sitibv.dpp.russianews.utils.ActivityLifecycleService;
import com.cynovia.sitibv.dpp.russianews.utils.DatabaseUtils;
import com.cynovia.sitibv.dpp.russianews.utils.ExceptionUtils;
import com.cynovia.sitibv.dpp.russianews.utils.NetworkUtils;
import com.cynovia.sitibv.dpp.russianews.utils.PreferencesService;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dependency injection adapter.
 *
 */
public final class PinManager$$InjectAdapter extends Binding<PinManager> implements Provider<PinManager> {

    /**
     * Each field is filled by attach and read by get; the order of these ten fields matches the
     * PinManager constructor's parameter order.
     */
    private Binding<OperationFactory> operationFactory;
    private Binding<BackgroundExecutor> executor;
    private Binding<SignalFactory> signalFactory;
    private Binding<NetworkUtils> networkUtils;
    private Binding<ActivityLifecycleService> activityLifecycleService;
    private Binding<DatabaseUtils> databaseUtils;
    private Binding<PreferencesService> preferenceService;
    private Binding<CollectionEvents> collectionEvents;
    private Binding<ExceptionUtils> exceptionUtils;
    private Binding<PinUtils> pinUtils;

    public PinManager$$InjectAdapter() {
        super("com.cynovia.sitibv.dpp.russianews.collectionview.pinning.PinManager", "members/com.cynovia.sitibv.dpp.russianews.collectionview.pinning.PinManager", true, PinManager.class);
    }

    @Override
    public void attach(final Linker linker) {
        // Every request uses PinManager.class as the requiring object and this adapter's class
        // loader, so the linker can report which type needed a missing binding.
        operationFactory = (Binding<OperationFactory>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.operation.OperationFactory", PinManager.class, getClass().getClassLoader());
        executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor", PinManager.class, getClass().getClassLoader());
        signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.signal.SignalFactory", PinManager.class, getClass().getClassLoader());
        networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.NetworkUtils", PinManager.class, getClass().getClassLoader());
        activityLifecycleService = (Binding<ActivityLifecycleService>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.ActivityLifecycleService", PinManager.class, getClass().getClassLoader());
        databaseUtils = (Binding<DatabaseUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.DatabaseUtils", PinManager.class, getClass().getClassLoader());
        preferenceService = (Binding<PreferencesService>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.PreferencesService", PinManager.class, getClass().getClassLoader());
        collectionEvents = (Binding<CollectionEvents>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.analytics.CollectionEvents", PinManager.class, getClass().getClassLoader());
        exceptionUtils = (Binding<ExceptionUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.ExceptionUtils", PinManager.class, getClass().getClassLoader());
        pinUtils = (Binding<PinUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.collectionview.pinning.PinUtils", PinManager.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(final Set<Binding<?>> getBindings, final Set<Binding<?>> injectMembersBindings) {
        // Only constructor dependencies are reported; injectMembersBindings is left empty because
        // PinManager receives everything through its constructor.
        getBindings.add(operationFactory);
        getBindings.add(executor);
        getBindings.add(signalFactory);
        getBindings.add(networkUtils);
        getBindings.add(activityLifecycleService);
        getBindings.add(databaseUtils);
        getBindings.add(preferenceService);
        getBindings.add(collectionEvents);
        getBindings.add(exceptionUtils);
        getBindings.add(pinUtils);
    }

    @Override
    public PinManager get() {
        // Argument positions must line up with the PinManager constructor; swapping two bindings
        // of distinct types would fail to compile, but any reordering of the constructor needs the
        // same change here.
        final PinManager result = new PinManager(operationFactory.get(), executor.get(), signalFactory.get(), networkUtils.get(), activityLifecycleService.get(), databaseUtils.get(), preferenceService.get(), collectionEvents.get(), exceptionUtils.get(), pinUtils.get());
        return result;
    }

}

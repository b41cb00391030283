/*
 * Dagger binding that creates ActivityLifecycleService through its constructor. attach resolves
 * the MainApplication and SignalFactory bindings. getDependencies lists both as get-dependencies
 * because construction needs them, and get passes their current values to the constructor. The
 * class has no injected fields, so no members injector is implemented.
 */
package com.cynovia.sitibv.dpp.russianews.utils;

import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.signal.SignalFactory;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class ActivityLifecycleService$$InjectAdapter extends Binding<ActivityLifecycleService> implements Provider<ActivityLifecycleService> {
    private Binding<MainApplication> app;
    private Binding<SignalFactory> signalFactory;

    public ActivityLifecycleService$$InjectAdapter() {
        // The true flag marks the binding as a singleton; the "members/" key is still supplied
        // even though no member injection takes place.
        super("com.cynovia.sitibv.dpp.russianews.utils.ActivityLifecycleService", "members/com.cynovia.sitibv.dpp.russianews.utils.ActivityLifecycleService", true, ActivityLifecycleService.class);
    }

    @Override
    public void attach(Linker linker) {
        app = (Binding<MainApplication>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.MainApplication", ActivityLifecycleService.class, getClass().getClassLoader());
        signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.signal.SignalFactory", ActivityLifecycleService.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        getBindings.add(app);
        getBindings.add(signalFactory);
    }

    @Override
    public ActivityLifecycleService get() {
        // Each call to get builds a new service, and every construction registers another
        // lifecycle listener on the application.
        ActivityLifecycleService result = new ActivityLifecycleService(app.get(), signalFactory.get());
        return result;
    }
}

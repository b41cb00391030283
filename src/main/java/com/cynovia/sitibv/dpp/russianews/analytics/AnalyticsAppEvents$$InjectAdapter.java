/*
 * Dagger binding that builds AnalyticsAppEvents and fills its three injected fields. attach asks
 * the linker for a binding for each dependency, and getDependencies reports them as
 * members-injection dependencies. get constructs the object and then copies each binding's current
 * value into the matching field. attach must run before get or injectMembers, since the binding
 * fields stay null until then.
 */
package com.cynovia.sitibv.dpp.russianews.analytics;

import com.cynovia.sitibv.dpp.russianews.configuration.SettingsService;
import com.cynovia.sitibv.dpp.russianews.utils.ActivityLifecycleService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger binding that provides AnalyticsAppEvents and injects its package-visible members.
 */
public final class AnalyticsAppEvents$$InjectAdapter extends Binding<AnalyticsAppEvents> implements Provider<AnalyticsAppEvents>, MembersInjector<AnalyticsAppEvents> {

    private Binding<ActivityLifecycleService> _activityLifecycleService;
    private Binding<AnalyticsTracker> _tracker;
    private Binding<SettingsService> _settingsService;

    public AnalyticsAppEvents$$InjectAdapter() {
        // The provide key is the class name and the members key adds the "members/" prefix; true
        // marks the binding as a singleton, matching @Singleton on the class.
        super("com.cynovia.sitibv.dpp.russianews.analytics.AnalyticsAppEvents", "members/com.cynovia.sitibv.dpp.russianews.analytics.AnalyticsAppEvents", true, AnalyticsAppEvents.class);
    }

    @Override
    public void attach(Linker linker) {
        _activityLifecycleService = (Binding<ActivityLifecycleService>)linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.ActivityLifecycleService", AnalyticsAppEvents.class, this.getClass().getClassLoader());
        _tracker = (Binding<AnalyticsTracker>)linker.requestBinding("com.cynovia.sitibv.dpp.russianews.analytics.AnalyticsTracker", AnalyticsAppEvents.class, this.getClass().getClassLoader());
        _settingsService = (Binding<SettingsService>)linker.requestBinding("com.cynovia.sitibv.dpp.russianews.configuration.SettingsService", AnalyticsAppEvents.class,
                this.getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Only the members set is filled and getBindings stays empty, because the constructor
        // takes no arguments.
        injectMembersBindings.add(_activityLifecycleService);
        injectMembersBindings.add(_tracker);
        injectMembersBindings.add(_settingsService);
    }

    @Override
    public AnalyticsAppEvents get() {
        // The AnalyticsAppEvents constructor already injects itself through the application graph,
        // so injectMembers assigns these fields a second time.
        AnalyticsAppEvents result = new AnalyticsAppEvents();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(AnalyticsAppEvents object) {
        object._activityLifecycleService = _activityLifecycleService.get();
        object._tracker = _tracker.get();
        object._settingsService = _settingsService.get();
    }
}

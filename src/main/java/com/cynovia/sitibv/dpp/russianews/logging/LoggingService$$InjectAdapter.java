/*
 * Supplies LoggingService instances to the Dagger object graph. The linker first calls attach to
 * resolve a binding for each of the five dependencies by key, and getDependencies reports all of
 * them as members-injection dependencies. get then builds a LoggingService with its no-argument
 * constructor and fills its package-visible fields through injectMembers. The five binding fields
 * are shared state: attach sets them once and every injection reads them, so attach must run
 * before get or injectMembers.
 */
package com.cynovia.sitibv.dpp.russianews.logging;

import com.cynovia.sitibv.dpp.russianews.analytics.AnalyticsTracker;
import com.cynovia.sitibv.dpp.russianews.configuration.SettingsService;
import com.cynovia.sitibv.dpp.russianews.utils.DeviceUtils;
import com.cynovia.sitibv.dpp.russianews.utils.HttpUtils;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class LoggingService$$InjectAdapter extends Binding<LoggingService>
        implements Provider<LoggingService>, MembersInjector<LoggingService> {
    private Binding<SettingsService> _settingsService;
    private Binding<DeviceUtils> _deviceUtils;
    private Binding<HttpUtils> _httpUtils;
    private Binding<AnalyticsTracker> _analyticsTracker;
    private Binding<BackgroundExecutor> _backgroundExecutor;

    public LoggingService$$InjectAdapter() {
        // The first key is the provide key used to look up this type and the second is the
        // members-injection key; true marks the binding as a singleton, matching @Singleton on
        // LoggingService.
        super("com.cynovia.sitibv.dpp.russianews.logging.LoggingService", "members/com.cynovia.sitibv.dpp.russianews.logging.LoggingService", true, LoggingService.class);
    }

    @Override
    public void attach(Linker linker) {
        _settingsService = (Binding<SettingsService>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.configuration.SettingsService", LoggingService.class, getClass().getClassLoader());
        _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.DeviceUtils", LoggingService.class, getClass().getClassLoader());
        _httpUtils = (Binding<HttpUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.HttpUtils", LoggingService.class, getClass().getClassLoader());
        _analyticsTracker = (Binding<AnalyticsTracker>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.analytics.AnalyticsTracker", LoggingService.class, getClass().getClassLoader());
        _backgroundExecutor = (Binding<BackgroundExecutor>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor", LoggingService.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_settingsService);
        injectMembersBindings.add(_deviceUtils);
        injectMembersBindings.add(_httpUtils);
        injectMembersBindings.add(_analyticsTracker);
        injectMembersBindings.add(_backgroundExecutor);
    }

    @Override
    public LoggingService get() {
        LoggingService result = new LoggingService();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(LoggingService object) {
        // Each get() goes through the binding linked in attach, so a binding left null because
        // attach never ran throws a NullPointerException here.
        object._settingsService = _settingsService.get();
        object._deviceUtils = _deviceUtils.get();
        object._httpUtils = _httpUtils.get();
        object._analyticsTracker = _analyticsTracker.get();
        object._backgroundExecutor = _backgroundExecutor.get();
    }
}

/*
 * Dagger adapter that supplies the PushService and injects its four collaborators: settings,
 * analytics, preferences and network utilities. attach must run before get or injectMembers,
 * because it fills the bindings those methods read. getDependencies reports all four as member
 * dependencies so the graph can link them. get builds the service with its no-argument constructor
 * and sets each field from its binding.
 */
package com.cynovia.sitibv.dpp.russianews.push;

import com.cynovia.sitibv.dpp.russianews.analytics.AnalyticsTracker;
import com.cynovia.sitibv.dpp.russianews.configuration.SettingsService;
import com.cynovia.sitibv.dpp.russianews.utils.NetworkUtils;
import com.cynovia.sitibv.dpp.russianews.utils.PreferencesService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * This is an injectable adapter for PushService
 */
public final class PushService$$InjectAdapter extends Binding<PushService> implements MembersInjector<PushService>, Provider<PushService> {
  private Binding<AnalyticsTracker> _analyticsTracker;
  private Binding<NetworkUtils> _networkUtils;
  private Binding<PreferencesService> _preferencesService;
  private Binding<SettingsService> _settingsService;

  public PushService$$InjectAdapter() {
    // The true flag makes this a singleton binding, matching the class's Singleton annotation, so
    // the graph hands every requester the same PushService.
    super("com.cynovia.sitibv.dpp.russianews.push.PushService", "members/com.cynovia.sitibv.dpp.russianews.push.PushService", true, PushService.class);
  }

  @Override
  public void attach(Linker linker) {
    _settingsService = (Binding<SettingsService>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.configuration.SettingsService", PushService.class, getClass().getClassLoader());
    _analyticsTracker = (Binding<AnalyticsTracker>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.analytics.AnalyticsTracker", PushService.class, getClass().getClassLoader());
    _preferencesService = (Binding<PreferencesService>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.PreferencesService", PushService.class, getClass().getClassLoader());
    _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.NetworkUtils", PushService.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only member bindings are listed, because the constructor takes no arguments.
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_analyticsTracker);
    injectMembersBindings.add(_preferencesService);
    injectMembersBindings.add(_networkUtils);
  }

  @Override
  public PushService get() {
    PushService result = new PushService();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(PushService object) {
    // Each assignment is independent of the others, so their order carries no dependency between
    // collaborators.
    object._settingsService = _settingsService.get();
    object._analyticsTracker = _analyticsTracker.get();
    object._preferencesService = _preferencesService.get();
    object._networkUtils = _networkUtils.get();
  }

}

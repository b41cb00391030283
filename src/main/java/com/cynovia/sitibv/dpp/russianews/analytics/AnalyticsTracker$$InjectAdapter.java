/*
 * A Dagger 1 binding that builds AnalyticsTracker instances and fills their fields. attach must
 * run first: it asks the linker for the five dependency bindings. getDependencies reports those
 * bindings to the graph. injectMembers copies each binding's instance into the tracker's
 * package-visible fields. get creates a tracker with its no-argument constructor and then injects
 * it, so a tracker obtained through get never has null dependencies.
 */
package com.cynovia.sitibv.dpp.russianews.analytics;

import com.cynovia.sitibv.dpp.russianews.configuration.SettingsService;
import com.cynovia.sitibv.dpp.russianews.utils.AlertUtils;
import com.cynovia.sitibv.dpp.russianews.utils.DeviceUtils;
import com.cynovia.sitibv.dpp.russianews.utils.NetworkUtils;
import com.cynovia.sitibv.dpp.russianews.utils.PreferencesService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class AnalyticsTracker$$InjectAdapter extends Binding<AnalyticsTracker> implements MembersInjector<AnalyticsTracker>, Provider<AnalyticsTracker> {
  private Binding<AlertUtils> _alertUtils;

  private Binding<DeviceUtils> _deviceUtils;

  private Binding<NetworkUtils> _networkUtils;

  private Binding<PreferencesService> _preferencesService;

  private Binding<SettingsService> _settingsService;

  public AnalyticsTracker$$InjectAdapter() {
    // The first key serves get(), the "members/" key serves injectMembers, and true marks the
    // binding as a singleton, matching the class's @Singleton.
    super("com.cynovia.sitibv.dpp.russianews.analytics.AnalyticsTracker", "members/com.cynovia.sitibv.dpp.russianews.analytics.AnalyticsTracker", true, AnalyticsTracker.class);
  }

  @Override
  public void attach(Linker linker) {
    // Keys are full class names, so each dependency has to be bound under exactly that name.
    _alertUtils = (Binding<AlertUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.AlertUtils", AnalyticsTracker.class, getClass().getClassLoader());
    _preferencesService = (Binding<PreferencesService>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.PreferencesService", AnalyticsTracker.class, getClass().getClassLoader());
    _settingsService = (Binding<SettingsService>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.configuration.SettingsService", AnalyticsTracker.class, getClass().getClassLoader());
    _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.NetworkUtils", AnalyticsTracker.class, getClass().getClassLoader());
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.DeviceUtils", AnalyticsTracker.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All five go into the members set and none into getBindings, because the constructor takes no
    // parameters.
    injectMembersBindings.add(_alertUtils);
    injectMembersBindings.add(_preferencesService);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_networkUtils);
    injectMembersBindings.add(_deviceUtils);
  }

  @Override
  public AnalyticsTracker get() {
    // The fields stay null until injectMembers below assigns them.
    AnalyticsTracker result = new AnalyticsTracker();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(AnalyticsTracker object) {
    object._alertUtils = _alertUtils.get();
    object._preferencesService = _preferencesService.get();
    object._settingsService = _settingsService.get();
    object._networkUtils = _networkUtils.get();
    object._deviceUtils = _deviceUtils.get();
  }
}

package com.cynovia.sitibv.dpp.russianews.utils;

import android.content.res.Resources;

import com.cynovia.sitibv.dpp.russianews.configuration.SettingsService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A Binding<DeviceUtils> implementation which injects members into DeviceUtils.
 */
public final class DeviceUtils$$InjectAdapter extends Binding<DeviceUtils> implements MembersInjector<DeviceUtils>, Provider<DeviceUtils> {
  private Binding<Resources> _resources;
  private Binding<SettingsService> _settingsService;
  private Binding<PreferencesService> _preferencesService;

  public DeviceUtils$$InjectAdapter() {
    super("com.cynovia.sitibv.dpp.russianews.utils.DeviceUtils", "members/com.cynovia.sitibv.dpp.russianews.utils.DeviceUtils", true, DeviceUtils.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // The keys are fully qualified class names. They must match the bindings registered elsewhere,
    // or linking fails.
    _resources = (Binding<Resources>) linker.requestBinding("android.content.res.Resources", DeviceUtils.class, getClass().getClassLoader());
    _settingsService = (Binding<SettingsService>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.configuration.SettingsService", DeviceUtils.class, getClass().getClassLoader());
    _preferencesService = (Binding<PreferencesService>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.PreferencesService", DeviceUtils.class, getClass().getClassLoader());
  }

  /**
   * Adds this binding's dependencies to the given sets.
   *
   * @param getBindings a {@code Set} which the linker can add provision dependencies to
   * @param injectMembersBindings a {@code Set} which the linker can add member-injection dependencies to
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All three are field injections, so they go into the member-injection set. The constructor
    // has no parameters to provide.
    injectMembersBindings.add(_resources);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_preferencesService);
  }

  @Override
  public DeviceUtils get() {
    // Fields are set only after the no-arg constructor runs, so the constructor must not touch
    // injected fields.
    DeviceUtils result = new DeviceUtils();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(DeviceUtils object) {
    object._resources = _resources.get();
    object._settingsService = _settingsService.get();
    object._preferencesService = _preferencesService.get();
  }
}

/*
 * Dagger members-injection binding that fills the four @Inject fields of SplashScreenView. attach
 * asks the Linker for one binding per field type, keyed by that type's fully qualified name.
 * getDependencies reports those bindings so the graph links them, and injectMembers then copies
 * one instance from each into the view. attach must run before injectMembers; otherwise the
 * binding fields are still null.
 */
package com.cynovia.sitibv.dpp.russianews.collectionview.view;

import com.cynovia.sitibv.dpp.russianews.configuration.SettingsService;
import com.cynovia.sitibv.dpp.russianews.utils.DeviceUtils;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class SplashScreenView$$InjectAdapter extends Binding<SplashScreenView> implements MembersInjector<SplashScreenView> {
  private Binding<ThreadUtils> _threadUtils;
  private Binding<SettingsService> _settingsService;
  private Binding<BackgroundExecutor> _backgroundExecutor;
  private Binding<DeviceUtils> _deviceUtils;

  public SplashScreenView$$InjectAdapter() {
    // The null provide key together with the members key means this binding only injects the
    // fields of an existing view and never constructs one; false marks it as not a singleton.
    super(null, "members/com.cynovia.sitibv.dpp.russianews.collectionview.view.SplashScreenView", false, SplashScreenView.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils", SplashScreenView.class, getClass().getClassLoader());
    _settingsService = (Binding<SettingsService>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.configuration.SettingsService", SplashScreenView.class, getClass().getClassLoader());
    _backgroundExecutor = (Binding<BackgroundExecutor>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor", SplashScreenView.class, getClass().getClassLoader());
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.DeviceUtils", SplashScreenView.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // These go into the members-injection set, not getBindings, because no constructor is ever
    // called through this binding.
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_backgroundExecutor);
    injectMembersBindings.add(_deviceUtils);
  }

  @Override
  public void injectMembers(SplashScreenView object) {
    // Each get() asks the linked binding for an instance at the moment of injection.
    object._threadUtils = _threadUtils.get();
    object._settingsService = _settingsService.get();
    object._backgroundExecutor = _backgroundExecutor.get();
    object._deviceUtils = _deviceUtils.get();
  }
}

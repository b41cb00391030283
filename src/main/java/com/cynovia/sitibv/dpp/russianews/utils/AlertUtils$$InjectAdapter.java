/*
 * Dagger binding that creates AlertUtils with its no-argument constructor and then sets three
 * injected fields. attach must run first to resolve the PreferencesService, NetworkUtils and
 * ThreadUtils bindings. getDependencies lists them as members-injection dependencies. get creates
 * the instance and calls injectMembers, so all three fields are set before it is returned.
 */
package com.cynovia.sitibv.dpp.russianews.utils;

import com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class AlertUtils$$InjectAdapter extends Binding<AlertUtils> implements MembersInjector<AlertUtils>, Provider<AlertUtils> {
  private Binding<PreferencesService> _preferencesService;
  private Binding<NetworkUtils> _networkUtils;
  private Binding<ThreadUtils> _threadUtils;

  public AlertUtils$$InjectAdapter() {
    // The true flag marks the binding as a singleton, matching the @Singleton annotation on
    // AlertUtils.
    super("com.cynovia.sitibv.dpp.russianews.utils.AlertUtils", "members/com.cynovia.sitibv.dpp.russianews.utils.AlertUtils", true, AlertUtils.class);
  }

  @Override
  public void attach(Linker linker) {
    _preferencesService = (Binding<PreferencesService>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.PreferencesService", AlertUtils.class, getClass().getClassLoader());
    _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.NetworkUtils", AlertUtils.class, getClass().getClassLoader());
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils", AlertUtils.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_preferencesService);
    injectMembersBindings.add(_networkUtils);
    injectMembersBindings.add(_threadUtils);
  }

  @Override
  public AlertUtils get() {
    AlertUtils result = new AlertUtils();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(AlertUtils object) {
    // Each field receives whatever its binding's get returns at the moment of injection.
    object._preferencesService = _preferencesService.get();
    object._networkUtils = _networkUtils.get();
    object._threadUtils = _threadUtils.get();
  }
}

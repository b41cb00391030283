/*
 * Dagger members injector that fills the three injected fields of AuthenticationHandler from the
 * object graph. It cannot construct a handler, so callers create one themselves and then pass it
 * to injectMembers. attach must run first to resolve each dependency binding. getDependencies
 * reports all three only as members-injection dependencies. injectMembers then copies one instance
 * from each binding into the handler's package-visible fields.
 */
package com.cynovia.sitibv.dpp.russianews.auth;

import com.cynovia.sitibv.dpp.russianews.configuration.SettingsService;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code MembersInjector} for direct (ie. not type-injected) members.
 */
public final class AuthenticationHandler$$InjectAdapter extends Binding<AuthenticationHandler> implements MembersInjector<AuthenticationHandler> {
  private Binding<ThreadUtils> _threadUtils;
  private Binding<AuthenticationModel> _authenticationModel;
  private Binding<SettingsService> _settingsService;

  public AuthenticationHandler$$InjectAdapter() {
    // A null provide key and a false singleton flag mean this binding serves members injection
    // only, so each handler instance is injected separately.
    super(null, "members/com.cynovia.sitibv.dpp.russianews.auth.AuthenticationHandler", false, AuthenticationHandler.class);
  }

  @Override public void attach(Linker linker) {
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils", AuthenticationHandler.class, getClass().getClassLoader());
    _authenticationModel = (Binding<AuthenticationModel>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.auth.AuthenticationModel", AuthenticationHandler.class, getClass().getClassLoader());
    _settingsService = (Binding<SettingsService>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.configuration.SettingsService", AuthenticationHandler.class, getClass().getClassLoader());
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(_authenticationModel);
    injectMembersBindings.add(_settingsService);
  }

  @Override public void injectMembers(AuthenticationHandler object) {
    object._threadUtils = _threadUtils.get();
    object._authenticationModel = _authenticationModel.get();
    object._settingsService = _settingsService.get();
  }
}

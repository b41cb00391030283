/*
 * Dagger adapter that supplies a RegistrationIntentService with its settings service and the
 * shared push service. attach resolves both bindings and must come before get and injectMembers.
 * get constructs the service and then assigns both fields from those bindings.
 */
package com.cynovia.sitibv.dpp.russianews.push;

import com.cynovia.sitibv.dpp.russianews.configuration.SettingsService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * This is an injectable adapter for RegistrationIntentService
 */
public final class RegistrationIntentService$$InjectAdapter extends Binding<RegistrationIntentService> implements MembersInjector<RegistrationIntentService>, Provider<RegistrationIntentService> {
  private Binding<SettingsService> _settingsService;
  private Binding<PushService> _pushService;

  public RegistrationIntentService$$InjectAdapter() {
    // The false flag means no singleton caching, so every get call constructs a fresh service
    // instance.
    super("com.cynovia.sitibv.dpp.russianews.push.RegistrationIntentService", "members/com.cynovia.sitibv.dpp.russianews.push.RegistrationIntentService", false, RegistrationIntentService.class);
  }

  @Override
  public void attach(Linker linker) {
    _settingsService = (Binding<SettingsService>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.configuration.SettingsService", RegistrationIntentService.class, getClass().getClassLoader());
    // PushService's own binding is a singleton, so this field receives the same instance that the
    // listener service and the rest of the graph use.
    _pushService = (Binding<PushService>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.push.PushService", RegistrationIntentService.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both are member dependencies, since the constructor itself takes none.
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_pushService);
  }

  @Override
  public RegistrationIntentService get() {
    RegistrationIntentService result = new RegistrationIntentService();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(RegistrationIntentService object) {
    object._settingsService = _settingsService.get();
    object._pushService = _pushService.get();
  }

}

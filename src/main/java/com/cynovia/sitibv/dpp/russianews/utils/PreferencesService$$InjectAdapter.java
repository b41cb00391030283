/*
 * Dagger binding that builds PreferencesService. attach asks the linker for the
 * SharedPreferencesFactory binding, and get calls that binding to obtain the factory and passes it
 * to the constructor, so attach must run before get. Until then the field is null.
 */
package com.cynovia.sitibv.dpp.russianews.utils;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class PreferencesService$$InjectAdapter extends Binding<PreferencesService> implements Provider<PreferencesService> {
  private Binding<SharedPreferencesFactory> sharedPreferencesFactory;

  public PreferencesService$$InjectAdapter() {
    super("com.cynovia.sitibv.dpp.russianews.utils.PreferencesService", "members/com.cynovia.sitibv.dpp.russianews.utils.PreferencesService", true, PreferencesService.class);
  }

  @Override
  public void attach(Linker linker) {
    sharedPreferencesFactory = (Binding<SharedPreferencesFactory>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.SharedPreferencesFactory", PreferencesService.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // The factory goes into getBindings rather than injectMembersBindings because it is a
    // constructor argument, not an injected field.
    getBindings.add(sharedPreferencesFactory);
  }

  @Override
  public PreferencesService get() {
    PreferencesService result = new PreferencesService(sharedPreferencesFactory.get());
    return result;
  }

}

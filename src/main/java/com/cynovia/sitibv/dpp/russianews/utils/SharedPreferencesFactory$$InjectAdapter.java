/*
 * Dagger binding for SharedPreferencesFactory. The class has no dependencies, so there is no
 * attach or getDependencies step, and get simply calls the no-argument constructor.
 */
package com.cynovia.sitibv.dpp.russianews.utils;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class SharedPreferencesFactory$$InjectAdapter extends Binding<SharedPreferencesFactory> implements Provider<SharedPreferencesFactory> {

  public SharedPreferencesFactory$$InjectAdapter() {
    super("com.cynovia.sitibv.dpp.russianews.utils.SharedPreferencesFactory", "members/com.cynovia.sitibv.dpp.russianews.utils.SharedPreferencesFactory", true, SharedPreferencesFactory.class);
  }

  @Override
  public SharedPreferencesFactory get() {
    SharedPreferencesFactory result = new SharedPreferencesFactory();
    return result;
  }

}

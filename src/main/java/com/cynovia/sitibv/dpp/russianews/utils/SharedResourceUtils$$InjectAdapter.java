/*
 * Dagger binding that supplies SharedResourceUtils by calling its no-argument constructor. No
 * other bindings are requested because the class has no injected dependencies.
 */
package com.cynovia.sitibv.dpp.russianews.utils;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class SharedResourceUtils$$InjectAdapter extends Binding<SharedResourceUtils> implements Provider<SharedResourceUtils> {

  public SharedResourceUtils$$InjectAdapter() {
    super("com.cynovia.sitibv.dpp.russianews.utils.SharedResourceUtils", "members/com.cynovia.sitibv.dpp.russianews.utils.SharedResourceUtils", true, SharedResourceUtils.class);
  }

  @Override
  public SharedResourceUtils get() {
    SharedResourceUtils result = new SharedResourceUtils();
    return result;
  }

}

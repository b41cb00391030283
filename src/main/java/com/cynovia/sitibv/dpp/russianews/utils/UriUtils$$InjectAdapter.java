/*
 * Supplies UriUtils instances to Dagger's object graph under the class's key, building each one
 * with the no-argument constructor and injecting no members.
 */
package com.cynovia.sitibv.dpp.russianews.utils;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * Dagger binding that creates {@link UriUtils} instances.
 */
public final class UriUtils$$InjectAdapter extends Binding<UriUtils> implements Provider<UriUtils> {

  public UriUtils$$InjectAdapter() {
    // The false flag leaves this binding unscoped, so get() runs for every request.
    super("com.cynovia.sitibv.dpp.russianews.utils.UriUtils",
        "members/com.cynovia.sitibv.dpp.russianews.utils.UriUtils", false,
        UriUtils.class);
  }

  @Override
  public UriUtils get() {
    UriUtils result = new UriUtils();
    return result;
  }

}

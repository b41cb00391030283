/*
 * Dagger binding that provides StorageLocationFactory by calling its no-argument constructor. It
 * has no dependencies, so it needs no attach or getDependencies step.
 */
package com.cynovia.sitibv.dpp.russianews.utils;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class StorageLocationFactory$$InjectAdapter extends Binding<StorageLocationFactory> implements Provider<StorageLocationFactory> {

  public StorageLocationFactory$$InjectAdapter() {
    super("com.cynovia.sitibv.dpp.russianews.utils.StorageLocationFactory", "members/com.cynovia.sitibv.dpp.russianews.utils.StorageLocationFactory", true, StorageLocationFactory.class);
  }

  @Override
  public StorageLocationFactory get() {
    StorageLocationFactory result = new StorageLocationFactory();
    return result;
  }

}

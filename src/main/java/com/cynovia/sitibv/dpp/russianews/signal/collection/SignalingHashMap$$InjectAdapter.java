/*
 * Dagger binding for SignalingHashMap with the singleton flag false, so each get returns a new
 * empty map; its signal fields read the static SignalFactory during construction, so that field
 * must be injected first.
 */
package com.cynovia.sitibv.dpp.russianews.signal.collection;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A binding for {@link com.cynovia.sitibv.dpp.russianews.signal.collection.SignalingHashMap}
 */
public final class SignalingHashMap$$InjectAdapter extends Binding<SignalingHashMap> implements Provider<SignalingHashMap> {
  public SignalingHashMap$$InjectAdapter() {
    super("com.cynovia.sitibv.dpp.russianews.signal.collection.SignalingHashMap<K, V>", "members/com.cynovia.sitibv.dpp.russianews.signal.collection.SignalingHashMap", false, SignalingHashMap.class);
  }

  @Override
  public SignalingHashMap get() {
    SignalingHashMap result = new SignalingHashMap();
    return result;
  }
}

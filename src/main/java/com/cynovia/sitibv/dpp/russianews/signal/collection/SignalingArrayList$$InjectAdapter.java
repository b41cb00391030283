/*
 * Dagger binding for SignalingArrayList with the singleton flag false, so each get builds a new
 * list through the no-argument constructor. The list's field initializers read the static
 * SignalFactory, so that field must be injected before get runs.
 */
package com.cynovia.sitibv.dpp.russianews.signal.collection;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A binding for {@link com.cynovia.sitibv.dpp.russianews.signal.collection.SignalingArrayList}
 */
public final class SignalingArrayList$$InjectAdapter extends Binding<SignalingArrayList> implements Provider<SignalingArrayList> {
  public SignalingArrayList$$InjectAdapter() {
    super("com.cynovia.sitibv.dpp.russianews.signal.collection.SignalingArrayList<E>", "members/com.cynovia.sitibv.dpp.russianews.signal.collection.SignalingArrayList", false, SignalingArrayList.class);
  }

  @Override
  public SignalingArrayList get() {
    SignalingArrayList result = new SignalingArrayList();
    return result;
  }
}

/*
 * Dagger binding that supplies SignalFactory: the super call registers its provide and members
 * keys with the singleton flag set to true, and get builds the instance with the no-argument
 * constructor.
 */
package com.cynovia.sitibv.dpp.russianews.signal;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A binding for {@link com.cynovia.sitibv.dpp.russianews.signal.SignalFactory}
 */
public final class SignalFactory$$InjectAdapter extends Binding<SignalFactory> implements Provider<SignalFactory> {
  public SignalFactory$$InjectAdapter() {
    super("com.cynovia.sitibv.dpp.russianews.signal.SignalFactory", "members/com.cynovia.sitibv.dpp.russianews.signal.SignalFactory", true, SignalFactory.class);
  }

  @Override
  public SignalFactory get() {
    SignalFactory result = new SignalFactory();
    return result;
  }
}

/*
 * Dagger binding that provides AuthProgressDialogFactory as a singleton by calling its no-argument
 * constructor. Its get() needs no other bindings, so the class has no attach or getDependencies
 * override.
 */
package com.cynovia.sitibv.dpp.russianews.auth;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A {@code Binder} of {@code Singleton}-annotated &#64;{@code Inject}-marked classes.
 */
public final class AuthProgressDialogFactory$$InjectAdapter extends Binding<AuthProgressDialogFactory> implements Provider<AuthProgressDialogFactory> {
  public AuthProgressDialogFactory$$InjectAdapter() {
    super("com.cynovia.sitibv.dpp.russianews.auth.AuthProgressDialogFactory", "members/com.cynovia.sitibv.dpp.russianews.auth.AuthProgressDialogFactory", true, AuthProgressDialogFactory.class);
  }

  @Override public AuthProgressDialogFactory get() {
    AuthProgressDialogFactory result = new AuthProgressDialogFactory();
    return result;
  }
}

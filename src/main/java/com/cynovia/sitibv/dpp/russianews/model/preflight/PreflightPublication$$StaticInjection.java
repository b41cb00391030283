/*
 * Sets the static SignalFactory field of PreflightPublication from its binding once attach has
 * resolved it. PreflightPublication.init calls createSignal on that field, so inject must run
 * before any publication is built or deserialized.
 */
package com.cynovia.sitibv.dpp.russianews.model.preflight;

import com.cynovia.sitibv.dpp.russianews.signal.SignalFactory;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

/**
 * A binding for static members of com.cynovia.sitibv.dpp.russianews.model.preflight.PreflightPublication
 * Injecting class: com.cynovia.sitibv.dpp.russianews.model.preflight.PreflightPublication
 * Members: com.cynovia.sitibv.dpp.russianews.signal.SignalFactory _signalFactory [static]
 */
public final class PreflightPublication$$StaticInjection extends StaticInjection {
  private Binding<SignalFactory> _signalFactory;

  @Override
  public void attach(Linker linker) {
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.signal.SignalFactory", PreflightPublication.class, getClass().getClassLoader());
  }

  @Override
  public void inject() {
    // This is a class-level assignment shared by every PreflightPublication.
    PreflightPublication._signalFactory = _signalFactory.get();
  }

}

package com.cynovia.sitibv.dpp.russianews.signal.collection;

import com.cynovia.sitibv.dpp.russianews.signal.SignalFactory;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

/**
 * A {@code StaticInjection} for {@link SignalingHashMap}. This will set its static fields
 * from the injector.
 */
public final class SignalingHashMap$$StaticInjection extends StaticInjection {
  /**
   * Static injection for SignalingHashMap, which must run before any SignalingHashMap is
   * constructed.
   */
  private Binding<SignalFactory> _signalFactory;

  @Override public void attach(Linker linker) {
    // Resolves the SignalFactory binding that inject later assigns to the static field.
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.signal.SignalFactory", SignalingHashMap.class, getClass().getClassLoader());
  }

  @Override public void inject() {
    SignalingHashMap._signalFactory = _signalFactory.get();
  }
}

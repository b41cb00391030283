package com.cynovia.sitibv.dpp.russianews.signal.collection;

import com.cynovia.sitibv.dpp.russianews.signal.SignalFactory;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

/**
 * A {@code StaticInjection} for {@link SignalingArrayList}. This will set its static fields
 * from the injector.
 */
public final class SignalingArrayList$$StaticInjection extends StaticInjection {
  /**
   * Static injection for SignalingArrayList, which must run before any SignalingArrayList is
   * constructed.
   */
  private Binding<SignalFactory> _signalFactory;

  @Override public void attach(Linker linker) {
    // Resolves the SignalFactory binding, which is needed before inject can assign the static
    // field.
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.signal.SignalFactory", SignalingArrayList.class, getClass().getClassLoader());
  }

  @Override public void inject() {
    SignalingArrayList._signalFactory = _signalFactory.get();
  }
}

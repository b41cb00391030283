/*
 * Fills the static _signalFactory field of DistilledCardTemplate: attach asks the linker for a
 * SignalFactory binding, and inject, which must come after attach, writes that binding's value
 * into the field.
 */
package com.cynovia.sitibv.dpp.russianews.model;

import com.cynovia.sitibv.dpp.russianews.signal.SignalFactory;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

public final class DistilledCardTemplate$$StaticInjection extends StaticInjection {
  private Binding<com.cynovia.sitibv.dpp.russianews.signal.SignalFactory> _signalFactory;

  @Override
  public void attach(Linker linker) {
    _signalFactory = (Binding<com.cynovia.sitibv.dpp.russianews.signal.SignalFactory>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.signal.SignalFactory", com.cynovia.sitibv.dpp.russianews.model.DistilledCardTemplate.class, getClass().getClassLoader());
  }

  @Override
  public void inject() {
    // This must run before any DistilledCardTemplate is constructed, since its constructor calls
    // this factory.
    com.cynovia.sitibv.dpp.russianews.model.DistilledCardTemplate._signalFactory = _signalFactory.get();
  }
}

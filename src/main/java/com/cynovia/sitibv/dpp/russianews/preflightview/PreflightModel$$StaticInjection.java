/*
 * Sets PreflightModel's static SignalFactory field: attach looks up the binding by type name, and
 * inject assigns its value. The PreflightModel constructor calls createSignal on that field, so
 * this must run before any instance is built.
 */
package com.cynovia.sitibv.dpp.russianews.preflightview;

import com.cynovia.sitibv.dpp.russianews.signal.SignalFactory;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

public final class PreflightModel$$StaticInjection extends StaticInjection {

    private Binding<SignalFactory> _signalFactory;

    @Override public void attach(Linker linker) {
        _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.signal.SignalFactory", PreflightModel.class, getClass().getClassLoader());
    }

    @Override public void inject() {
        PreflightModel._signalFactory = _signalFactory.get();
    }
}

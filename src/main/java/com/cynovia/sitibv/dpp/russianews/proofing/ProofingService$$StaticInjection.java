/*
 * Fills the static ProofingUtils field of ProofingService from the object graph. attach must
 * resolve the binding before inject copies its value into the static field.
 */
package com.cynovia.sitibv.dpp.russianews.proofing;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

public final class ProofingService$$StaticInjection extends StaticInjection {
    private Binding<ProofingUtils> _proofingUtils;

    @Override
    public void attach(Linker linker) {
        _proofingUtils = (Binding<ProofingUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.proofing.ProofingUtils", ProofingService.class, getClass().getClassLoader());
    }

    @Override
    public void inject() {
        ProofingService._proofingUtils = _proofingUtils.get();
    }
}

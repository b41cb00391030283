package com.cynovia.sitibv.dpp.russianews.proofing;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A {@code Binding<ProofingUtils>} implementation which satisfies Dagger's
 * infrastructure requirements by constructing the instance.
 */
public final class ProofingUtils$$InjectAdapter extends Binding<ProofingUtils> implements Provider<ProofingUtils> {

    public ProofingUtils$$InjectAdapter() {
        super("com.cynovia.sitibv.dpp.russianews.proofing.ProofingUtils", "members/com.cynovia.sitibv.dpp.russianews.proofing.ProofingUtils", true, ProofingUtils.class);
    }

    @Override
    // Constructor-injection
    public ProofingUtils get() {
        ProofingUtils result = new ProofingUtils();
        return result;
    }
}

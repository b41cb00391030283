/*
 * Fills the static _pinUtils field of PinNotificationService: attach asks the linker for the
 * PinUtils binding, and inject then stores that binding's instance in the field, so attach must
 * run before inject.
 */
package com.cynovia.sitibv.dpp.russianews.collectionview.pinning;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

/**
 * An object that can inject static fields.
 */
public final class PinNotificationService$$StaticInjection extends StaticInjection {
    private Binding<PinUtils> _pinUtils;

    @Override
    public void attach(Linker linker) {
        _pinUtils = (Binding<PinUtils>)linker.requestBinding("com.cynovia.sitibv.dpp.russianews.collectionview.pinning.PinUtils", PinNotificationService.class, getClass().getClassLoader());
    }

    @Override
    public void inject() {
        PinNotificationService._pinUtils = _pinUtils.get();
    }
}

/*
 * Supplies PreflightProfileActivity instances and fills their injected fields for Dagger,
 * including the fields the activity inherits. attach looks up bindings for DeviceUtils, PinManager
 * and the DpsActivity members, and getDependencies reports all three as member dependencies.
 * injectMembers sets this class's two fields and then hands the object to the supertype binding.
 * attach must run before get or injectMembers.
 */
package com.cynovia.sitibv.dpp.russianews.preflightview;

import com.cynovia.sitibv.dpp.russianews.collectionview.pinning.PinManager;
import com.cynovia.sitibv.dpp.russianews.utils.DeviceUtils;
import com.cynovia.sitibv.dpp.russianews.utils.DpsActivity;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger adapter that provides PreflightProfileActivity and injects its members.
 */
public final class PreflightProfileActivity$$InjectAdapter extends Binding<PreflightProfileActivity> implements Provider<PreflightProfileActivity>, MembersInjector<PreflightProfileActivity> {
    private Binding<DeviceUtils> _deviceUtils;
    private Binding<PinManager> _pinManager;
    private Binding<DpsActivity> supertype;

    public PreflightProfileActivity$$InjectAdapter() {
        // false means not a singleton, so each get() builds a new activity object.
        super("com.cynovia.sitibv.dpp.russianews.preflightview.PreflightProfileActivity", "members/com.cynovia.sitibv.dpp.russianews.preflightview.PreflightProfileActivity", false, PreflightProfileActivity.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.DeviceUtils", PreflightProfileActivity.class, getClass().getClassLoader());
        _pinManager = (Binding<PinManager>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.collectionview.pinning.PinManager", PreflightProfileActivity.class, getClass().getClassLoader());
        // The "members/" key asks only for injection of DpsActivity's fields into an existing
        // object, not for a DpsActivity instance.
        supertype = (Binding<DpsActivity>) linker.requestBinding("members/com.cynovia.sitibv.dpp.russianews.utils.DpsActivity", PreflightProfileActivity.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_deviceUtils);
        injectMembersBindings.add(_pinManager);
        injectMembersBindings.add(supertype);
    }

    @Override
    public PreflightProfileActivity get() {
        PreflightProfileActivity result = new PreflightProfileActivity();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(PreflightProfileActivity object) {
        object._deviceUtils = _deviceUtils.get();
        object._pinManager = _pinManager.get();

        // Fields declared in DpsActivity are filled here, after this class's own.
        supertype.injectMembers(object);
    }

}

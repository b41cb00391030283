/*
 * Dagger 1 binding that builds ProofingService and fills its two injected instance fields. The
 * linker calls attach first, which resolves the BackgroundExecutor and DeviceUtils bindings by
 * their keys. getDependencies then reports those bindings to the graph. Only after attach can get
 * or injectMembers call get on them; before attach both fields are null.
 */
package com.cynovia.sitibv.dpp.russianews.proofing;

import com.cynovia.sitibv.dpp.russianews.utils.DeviceUtils;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<ProofingService>} implementation which satisfies Dagger's
 * infrastructure requirements by injecting the annotated fields.
 */
public final class ProofingService$$InjectAdapter extends Binding<ProofingService>
        implements MembersInjector<ProofingService>, Provider<ProofingService> {
    private Binding<BackgroundExecutor> _executor;
    private Binding<DeviceUtils> _deviceUtils;

    public ProofingService$$InjectAdapter() {
        // The arguments are the provide key, the "members/" key used for member injection, and
        // false, which marks the binding as not a singleton. Each get call therefore creates a new
        // service object.
        super("com.cynovia.sitibv.dpp.russianews.proofing.ProofingService", "members/com.cynovia.sitibv.dpp.russianews.proofing.ProofingService", false, ProofingService.class);
    }

    @Override
    // Annotation-based instance injection
    public void attach(Linker linker) {
        _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor", ProofingService.class, getClass().getClassLoader());
        _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.DeviceUtils", ProofingService.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_executor);
        injectMembersBindings.add(_deviceUtils);
    }

    @Override
    public ProofingService get() {
        ProofingService result = new ProofingService();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(ProofingService object) {
        // Assigns the fields directly, which only compiles because ProofingService declares them
        // without private.
        object._executor = _executor.get();
        object._deviceUtils = _deviceUtils.get();
    }
}

package com.cynovia.sitibv.dpp.russianews.collectionview.pinning;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Binding that creates PinNotificationService instances and injects their members.
 */
public final class PinNotificationService$$InjectAdapter extends Binding<PinNotificationService> implements MembersInjector<PinNotificationService>, Provider<PinNotificationService> {
    /**
     * Only _pinManager is bound here; the static _pinUtils is handled by
     * PinNotificationService$$StaticInjection.
     */
    private Binding<PinManager> _pinManager;

    public PinNotificationService$$InjectAdapter() {
        // The false argument marks this binding as not singleton, so each get() builds a new
        // service.
        super("com.cynovia.sitibv.dpp.russianews.collectionview.pinning.PinNotificationService", "members/com.cynovia.sitibv.dpp.russianews.collectionview.pinning.PinNotificationService", false,
                com.cynovia.sitibv.dpp.russianews.collectionview.pinning.PinNotificationService.class);
    }

    /**
     * Used internally to link bindings/providers together at run time according to their dependency graph.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        _pinManager = (Binding<PinManager>)linker.requestBinding("com.cynovia.sitibv.dpp.russianews.collectionview.pinning.PinManager", PinNotificationService.class, getClass().getClassLoader());
    }

    /**
     * Used internally get dependencies of a given type.
     *
     * @param getBindings a set which any injectable dependencies should be added to..
     * @param injectMembersBindings a set which any injectable member dependencies should be added to.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Listed as a members binding because the service only receives field injection.
        injectMembersBindings.add(_pinManager);
    }

    /**
     * Injects the {@code @Inject} annotated fields of the given instance.
     */
    @Override
    public void injectMembers(PinNotificationService object) {
        object._pinManager = _pinManager.get();
    }

    @Override
    public PinNotificationService get() {
        // The constructor already injects itself through the application graph; injectMembers then
        // assigns _pinManager again.
        PinNotificationService result = new PinNotificationService();
        injectMembers(result);
        return result;
    }
}

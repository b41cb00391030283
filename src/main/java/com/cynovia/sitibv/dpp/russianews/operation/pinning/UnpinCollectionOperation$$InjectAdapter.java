package com.cynovia.sitibv.dpp.russianews.operation.pinning;

import com.cynovia.sitibv.dpp.russianews.collectionview.pinning.PinUtils;
import com.cynovia.sitibv.dpp.russianews.operation.Operation;
import com.cynovia.sitibv.dpp.russianews.operation.purge.PurgeManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Injects the members of {@link UnpinCollectionOperation}.
 */
public final class UnpinCollectionOperation$$InjectAdapter extends Binding<UnpinCollectionOperation> implements MembersInjector<UnpinCollectionOperation> {
    private Binding<PurgeManager> _purgeManager;
    private Binding<PinUtils> _pinUtils;
    private Binding<Operation> supertype;

    public UnpinCollectionOperation$$InjectAdapter() {
        // There is no provide key because instances come from the constructor with a collection
        // argument. This binding only fills the two injected fields.
        super(null, "members/com.cynovia.sitibv.dpp.russianews.operation.pinning.UnpinCollectionOperation", false, UnpinCollectionOperation.class);
    }

    /**
     * Used internally to link bindings/providers together at run time according
     * to their dependency graph.
     */
    @Override
    public void attach(Linker linker) {
        // Keys must match the dependency class names exactly.
        _purgeManager = (Binding<PurgeManager>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.operation.purge.PurgeManager", UnpinCollectionOperation.class, getClass().getClassLoader());
        _pinUtils = (Binding<PinUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.collectionview.pinning.PinUtils", UnpinCollectionOperation.class, getClass().getClassLoader());
        // Also injects the fields declared in Operation.
        supertype = (Binding<Operation>) linker.requestBinding("members/com.cynovia.sitibv.dpp.russianews.operation.Operation", UnpinCollectionOperation.class, getClass().getClassLoader(), false, true);
    }

    /**
     * Used internally obtain dependency information, such as for cyclical
     * graph detection.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All dependencies are fields, so none of them go into getBindings.
        injectMembersBindings.add(_purgeManager);
        injectMembersBindings.add(_pinUtils);
        injectMembersBindings.add(supertype);
    }

    /**
     * Injects any {@code @Inject} annotated fields in the given instance,
     * and any inherited fields in its superclass.
     */
    @Override
    public void injectMembers(UnpinCollectionOperation object) {
        // Requires attach to have run first. Superclass fields are injected after these two.
        object._purgeManager = _purgeManager.get();
        object._pinUtils = _pinUtils.get();
        supertype.injectMembers(object);
    }

}

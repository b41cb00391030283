/*
 * Dagger members injector that fills the four @Inject fields of PinCollectionOperationList. attach
 * resolves each dependency by its type key, plus the superclass's members binding. getDependencies
 * reports all five bindings as members-injection dependencies for graph checks. injectMembers
 * copies each binding's value into the instance, then hands the instance to the OperationList
 * binding for inherited fields. attach must run before injectMembers, because the binding fields
 * stay null until then.
 */
package com.cynovia.sitibv.dpp.russianews.operation.pinning;

import com.cynovia.sitibv.dpp.russianews.collectionview.pinning.PinManager;
import com.cynovia.sitibv.dpp.russianews.collectionview.pinning.PinUtils;
import com.cynovia.sitibv.dpp.russianews.operation.OperationFactory;
import com.cynovia.sitibv.dpp.russianews.operation.OperationList;
import com.cynovia.sitibv.dpp.russianews.utils.DatabaseUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Injects the members of {@link PinCollectionOperationList}.
 */
public final class PinCollectionOperationList$$InjectAdapter extends Binding<PinCollectionOperationList> implements MembersInjector<PinCollectionOperationList> {
    private Binding<OperationFactory> _operationFactory;
    private Binding<PinUtils> _pinUtils;
    private Binding<PinManager> _pinManager;
    private Binding<DatabaseUtils> _databaseUtils;
    private Binding<OperationList> supertype;

    /**
     * Only a members key is passed, with no provide key, so this binding injects fields into
     * instances built elsewhere; PinCollectionOperationList's constructor takes arguments and is
     * called by ordinary code.
     */
    public PinCollectionOperationList$$InjectAdapter() {
        super(null, "members/com.cynovia.sitibv.dpp.russianews.operation.pinning.PinCollectionOperationList", false, PinCollectionOperationList.class);
    }

    /**
     * Used internally to link bindings/providers together at run time according
     * to their dependency graph.
     */
    @Override
    public void attach(Linker linker) {
        _operationFactory = (Binding<OperationFactory>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.operation.OperationFactory", PinCollectionOperationList.class, getClass().getClassLoader());
        _pinUtils = (Binding<PinUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.collectionview.pinning.PinUtils", PinCollectionOperationList.class, getClass().getClassLoader());
        _pinManager = (Binding<PinManager>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.collectionview.pinning.PinManager", PinCollectionOperationList.class, getClass().getClassLoader());
        _databaseUtils = (Binding<DatabaseUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.DatabaseUtils", PinCollectionOperationList.class, getClass().getClassLoader());
        // The superclass is requested by its members key, not its type key, so that it injects
        // OperationList's own fields into this same object rather than supplying a separate
        // instance.
        supertype = (Binding<OperationList>) linker.requestBinding("members/com.cynovia.sitibv.dpp.russianews.operation.OperationList", PinCollectionOperationList.class, getClass().getClassLoader(), false, true);
    }

    /**
     * Used internally obtain dependency information, such as for cyclical
     * graph detection.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_operationFactory);
        injectMembersBindings.add(_pinUtils);
        injectMembersBindings.add(_pinManager);
        injectMembersBindings.add(_databaseUtils);
        injectMembersBindings.add(supertype);
    }

    /**
     * Injects any {@code @Inject} annotated fields in the given instance,
     * and any inherited fields in its superclass.
     */
    @Override
    public void injectMembers(PinCollectionOperationList object) {
        object._operationFactory = _operationFactory.get();
        object._pinUtils = _pinUtils.get();
        object._pinManager = _pinManager.get();
        object._databaseUtils = _databaseUtils.get();
        // Runs after the subclass fields are set, and fills whatever fields OperationList declares
        // for injection.
        supertype.injectMembers(object);
    }

}

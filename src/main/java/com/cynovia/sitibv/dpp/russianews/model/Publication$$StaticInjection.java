/*
 * Injects Publication's static PersistenceManager, which getDao needs to build the table DAO.
 * attach asks the Linker for that binding, and inject copies the resolved instance into the static
 * field, so attach must run before inject.
 */
package com.cynovia.sitibv.dpp.russianews.model;

import com.cynovia.sitibv.dpp.russianews.persistence.PersistenceManager;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

/**
 * A {@code static} binding. Static bindings are used by {@code @Inject} static
 * methods and fields.
 */
public final class Publication$$StaticInjection extends StaticInjection {
    private Binding<PersistenceManager> _persistenceManager;

    @Override
    public void attach(Linker linker) {
        _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.persistence.PersistenceManager", Publication.class, getClass().getClassLoader());
    }

    @Override
    public void inject() {
        Publication._persistenceManager = _persistenceManager.get();
    }

}

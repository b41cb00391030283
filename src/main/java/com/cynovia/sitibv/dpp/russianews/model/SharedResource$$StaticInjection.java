/*
 * Fills SharedResource's two static fields, the signal factory and the persistence manager, from
 * bindings that attach requests from the linker; inject reads them with get, so attach must come
 * first. Inject must also run before any SharedResource is created or getDao is called, since the
 * change signal's field initializer and the lazy DAO creation both read these statics and fail on
 * null.
 */
package com.cynovia.sitibv.dpp.russianews.model;

import com.cynovia.sitibv.dpp.russianews.persistence.PersistenceManager;
import com.cynovia.sitibv.dpp.russianews.signal.SignalFactory;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

/**
 * Injects static fields.
 */
public final class SharedResource$$StaticInjection extends StaticInjection {

    private Binding<SignalFactory> _signalFactory;
    private Binding<PersistenceManager> _persistenceManager;

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        _signalFactory = (Binding<SignalFactory>)linker.requestBinding("com.cynovia.sitibv.dpp.russianews.signal.SignalFactory", SharedResource.class, getClass().getClassLoader());
        _persistenceManager = (Binding<PersistenceManager>)linker.requestBinding("com.cynovia.sitibv.dpp.russianews.persistence.PersistenceManager", SharedResource.class, getClass().getClassLoader());
    }

    @Override
    public void inject() {
        com.cynovia.sitibv.dpp.russianews.model.SharedResource._signalFactory = _signalFactory.get();
        com.cynovia.sitibv.dpp.russianews.model.SharedResource._persistenceManager = _persistenceManager.get();
    }

}

/*
 * Fills the static PersistenceManager of FilteredCollectionData, which getDao needs to create its
 * DAO. attach must run before inject, and inject before the first getDao call.
 */
package com.cynovia.sitibv.dpp.russianews.model;

import com.cynovia.sitibv.dpp.russianews.persistence.PersistenceManager;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

/**
 * Bindings to the {@code Inject}-annotated static fields of
 * {@link FilteredCollectionData}.
 */
public final class FilteredCollectionData$$StaticInjection extends StaticInjection {
	private Binding<PersistenceManager> _persistenceManager;

	public FilteredCollectionData$$StaticInjection() {
	}

	@Override
	public void attach(Linker linker) {
		_persistenceManager = (Binding<PersistenceManager>)linker.requestBinding("com.cynovia.sitibv.dpp.russianews.persistence.PersistenceManager", FilteredCollectionData.class, getClass().getClassLoader());
	}

	@Override
	public void inject() {
		// Sets the shared static field for every instance of the class.
		FilteredCollectionData._persistenceManager = _persistenceManager.get();
	}

}

/*
 * Fills Collection's static PersistenceManager field, which getDao needs to create the shared DAO;
 * attach must resolve the binding before inject runs, and inject sets the field once for all
 * instances.
 */
package com.cynovia.sitibv.dpp.russianews.model;

import com.cynovia.sitibv.dpp.russianews.persistence.PersistenceManager;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

@SuppressWarnings("all")
public final class Collection$$StaticInjection extends StaticInjection{

	private Binding<PersistenceManager> _persistenceManager;
	
	@Override
	public void attach(Linker linker)
	{
		_persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.persistence.PersistenceManager", Collection.class, getClass().getClassLoader());
	}
	
	@Override
	public void inject()
	{
		Collection._persistenceManager = _persistenceManager.get();
	}

}

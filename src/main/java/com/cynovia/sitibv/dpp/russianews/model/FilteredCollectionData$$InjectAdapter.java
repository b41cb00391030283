/*
 * Supplies FilteredCollectionData objects to Dagger and fills their two injected instance fields.
 * attach resolves the SignalFactory and BackgroundExecutor bindings through the linker. get then
 * builds an object with the no-argument constructor and hands it to injectMembers.
 */
package com.cynovia.sitibv.dpp.russianews.model;

import com.cynovia.sitibv.dpp.russianews.signal.SignalFactory;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Bindings to the {@code Inject}-annotated members of
 * {@link FilteredCollectionData}.
 */
public final class FilteredCollectionData$$InjectAdapter extends Binding<FilteredCollectionData>
		implements MembersInjector<FilteredCollectionData>, Provider<FilteredCollectionData> {
	private Binding<SignalFactory> _signalFactory;
	private Binding<BackgroundExecutor> _executor;

	public FilteredCollectionData$$InjectAdapter() {
		// Registers provide and members keys for the class; the false flag means the binding is
		// not a singleton, so each get() builds a new object.
		super("com.cynovia.sitibv.dpp.russianews.model.FilteredCollectionData", "members/com.cynovia.sitibv.dpp.russianews.model.FilteredCollectionData", false, FilteredCollectionData.class);
	}

	@Override
	public void attach(Linker linker) {
		// Both bindings must be attached before get or injectMembers is called, or those fields
		// are still null.
		_signalFactory = (Binding<SignalFactory>)linker.requestBinding("com.cynovia.sitibv.dpp.russianews.signal.SignalFactory", FilteredCollectionData.class, getClass().getClassLoader());
		_executor = (Binding<BackgroundExecutor>)linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor", FilteredCollectionData.class, getClass().getClassLoader());
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		// Both bindings are reported as member-injection dependencies, not constructor
		// dependencies.
		injectMembersBindings.add(_signalFactory);
		injectMembersBindings.add(_executor);
	}

	@Override
	public FilteredCollectionData get() {
		// Uses the constructor that marks the object as already persisted, as for a row loaded
		// from the database.
		FilteredCollectionData result = new FilteredCollectionData();
		injectMembers(result);
		return result;
	}

	@Override
	public void injectMembers(FilteredCollectionData object) {
		// Fills the package-private fields that postConstruct and backgroundPersist read.
		object._signalFactory = _signalFactory.get();
		object._executor = _executor.get();
	}

}

package com.cynovia.sitibv.dpp.russianews.collectionview.pinning;

import com.cynovia.sitibv.dpp.russianews.analytics.CollectionEvents;
import com.cynovia.sitibv.dpp.russianews.utils.DatabaseUtils;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A Dagger injector for the com.cynovia.sitibv.dpp.russianews.collectionview.pinning.PinCollectionDialogFragment class.
 * 
 */
public final class PinCollectionDialogFragment$$InjectAdapter extends Binding<PinCollectionDialogFragment> implements MembersInjector<PinCollectionDialogFragment>, Provider<PinCollectionDialogFragment> {
	private Binding<PinManager> _pinManager;
	private Binding<BackgroundExecutor> _executor;
	private Binding<CollectionEvents> _collectionEvents;
	private Binding<DatabaseUtils> _databaseUtils;

	/**
	 * Creates a binding from Dagger to the members of PinCollectionDialogFragment.
	 */
	public PinCollectionDialogFragment$$InjectAdapter() {
		// The first key is for providing instances and the second for members injection. false
		// means not a singleton, so every get() creates a new fragment.
		super("com.cynovia.sitibv.dpp.russianews.collectionview.pinning.PinCollectionDialogFragment", "members/com.cynovia.sitibv.dpp.russianews.collectionview.pinning.PinCollectionDialogFragment", false, PinCollectionDialogFragment.class);
	}

	/**
	 * Used internally by Dagger to resolve references to other injectable types.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void attach(Linker linker) {
		// Keys are the fully qualified type names of the injected fields. Moving or renaming
		// PinManager or the other types requires updating the matching key.
		_pinManager = (Binding<PinManager>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.collectionview.pinning.PinManager", PinCollectionDialogFragment.class, getClass().getClassLoader());
		_executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor", PinCollectionDialogFragment.class, getClass().getClassLoader());
		_collectionEvents = (Binding<CollectionEvents>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.analytics.CollectionEvents", PinCollectionDialogFragment.class, getClass().getClassLoader());
		_databaseUtils = (Binding<DatabaseUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.DatabaseUtils", PinCollectionDialogFragment.class, getClass().getClassLoader());
	}

	/**
	 * Used internally by Dagger to collect the bindings this type depends on.
	 */
	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		// Every dependency is registered for members injection only, since the fragment has just
		// its no-argument constructor.
		injectMembersBindings.add(_pinManager);
		injectMembersBindings.add(_executor);
		injectMembersBindings.add(_collectionEvents);
		injectMembersBindings.add(_databaseUtils);
	}

	/**
	 * Returns a fully-injected instance of PinCollectionDialogFragment.
	 */
	@Override
	public PinCollectionDialogFragment get() {
		PinCollectionDialogFragment result = new PinCollectionDialogFragment();
		injectMembers(result);
		return result;
	}

	/**
	 * Injects any {@code @Inject} annotated fields in the given instance with the corresponding dependencies.
	 */
	@Override
	public void injectMembers(PinCollectionDialogFragment object) {
		// Assigns the package-private fields of the fragment directly. This relies on attach
		// having resolved every binding first.
		object._pinManager = _pinManager.get();
		object._executor = _executor.get();
		object._collectionEvents = _collectionEvents.get();
		object._databaseUtils = _databaseUtils.get();
	}

}

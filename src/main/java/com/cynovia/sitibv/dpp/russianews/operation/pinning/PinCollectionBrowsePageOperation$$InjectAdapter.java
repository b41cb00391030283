/*
 * Dagger members injector for PinCollectionBrowsePageOperation. attach resolves bindings for the
 * safe-key generator and the purge manager, plus the members binding of FileListDownloadOperation.
 * getDependencies reports them, and injectMembers sets the two fields before delegating inherited
 * injection to the parent binding. attach has to run before injectMembers, since the binding
 * fields are null until then.
 */
package com.cynovia.sitibv.dpp.russianews.operation.pinning;

import com.cynovia.sitibv.dpp.russianews.glide.DpsSafeKeyGenerator;
import com.cynovia.sitibv.dpp.russianews.operation.FileListDownloadOperation;
import com.cynovia.sitibv.dpp.russianews.operation.purge.PurgeManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A class representing compile-time generated injection adapter for PinCollectionBrowsePageOperation.
 */
public final class PinCollectionBrowsePageOperation$$InjectAdapter extends Binding<PinCollectionBrowsePageOperation>
		implements MembersInjector<PinCollectionBrowsePageOperation> {
	/**
	 * Filled by attach from the class-name key; read by injectMembers.
	 */
	private Binding<DpsSafeKeyGenerator> _safeKeyGenerator;
	private Binding<PurgeManager> _purgeManager;
	/**
	 * Members binding of the parent class, used to inject its fields rather than to create an
	 * instance.
	 */
	private Binding<FileListDownloadOperation> _fileListDownloadOperationBinding;

	public PinCollectionBrowsePageOperation$$InjectAdapter() {
		// No provide key is given, so this adapter only injects into instances built elsewhere.
		super(null, "members/com.cynovia.sitibv.dpp.russianews.operation.pinning.PinCollectionBrowsePageOperation", false,
				PinCollectionBrowsePageOperation.class);
	}

	/**
	 * {@inheritDoc}
	 * <p/>
	 * <p>
	 * Requests the bindings for the injected fields and for the parent class's members.
	 */
	@Override
	public void attach(Linker linker) {
		_safeKeyGenerator = (Binding<DpsSafeKeyGenerator>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.glide.DpsSafeKeyGenerator", PinCollectionBrowsePageOperation.class, getClass().getClassLoader());
		_purgeManager = (Binding<PurgeManager>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.operation.purge.PurgeManager", PinCollectionBrowsePageOperation.class, getClass().getClassLoader());
		// The "members/" prefix selects the parent's members injector instead of a provided
		// FileListDownloadOperation.
		_fileListDownloadOperationBinding = (Binding<FileListDownloadOperation>) linker.requestBinding(
				"members/com.cynovia.sitibv.dpp.russianews.operation.FileListDownloadOperation", PinCollectionBrowsePageOperation.class,
				getClass().getClassLoader(), false, true);
	}

	/**
	 * {@inheritDoc}
	 * <p/>
	 * <p>
	 * This methods supplements {@link #injectMembers(PinCollectionBrowsePageOperation)}.
	 */
	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		// All three go to injectMembersBindings; getBindings stays untouched because nothing is
		// constructed here.
		injectMembersBindings.add(_safeKeyGenerator);
		injectMembersBindings.add(_purgeManager);
		injectMembersBindings.add(_fileListDownloadOperationBinding);
	}

	/**
	 * {@inheritDoc}
	 * <p/>
	 * <p>
	 * This methods injects the fields of {@link PinCollectionBrowsePageOperation} and of its parent class.
	 */
	@Override
	public void injectMembers(PinCollectionBrowsePageOperation object) {
		object._safeKeyGenerator = _safeKeyGenerator.get();
		object._purgeManager = _purgeManager.get();
		// Parent members are injected after this class's own two fields.
		_fileListDownloadOperationBinding.injectMembers(object);
	}

}

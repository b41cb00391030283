/*
 * Dagger members injector for PinCollectionArticlesOperation. attach looks up one binding for each
 * of the three injected fields, plus the members binding of Operation, through the Linker.
 * getDependencies reports all of them as members-injection dependencies. injectMembers copies each
 * field's instance into the operation and then lets the Operation binding fill the inherited
 * members. attach must run before the other two methods, because the binding fields stay null
 * until it does.
 */
package com.cynovia.sitibv.dpp.russianews.operation.pinning;

import com.cynovia.sitibv.dpp.russianews.collectionview.pinning.PinUtils;
import com.cynovia.sitibv.dpp.russianews.operation.Operation;
import com.cynovia.sitibv.dpp.russianews.operation.purge.PurgeManager;
import com.cynovia.sitibv.dpp.russianews.utils.ExceptionUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A class representing compile-time generated injection adapter for PinCollectionArticlesOperation.
 */
public final class PinCollectionArticlesOperation$$InjectAdapter extends Binding<PinCollectionArticlesOperation>
		implements MembersInjector<PinCollectionArticlesOperation> {
	/**
	 * Each binding field is null until attach resolves it by its fully qualified class key.
	 */
	private Binding<PurgeManager> _purgeManager;
	private Binding<ExceptionUtils> _exceptionUtils;
	private Binding<PinUtils> _pinUtils;
	/**
	 * Members binding of the superclass, used only to delegate injection of Operation's own
	 * fields.
	 */
	private Binding<Operation> _operationBinding;

	public PinCollectionArticlesOperation$$InjectAdapter() {
		// Passes no provide key, only the members key, so this adapter injects an existing
		// instance and never constructs one.
		super(null, "members/com.cynovia.sitibv.dpp.russianews.operation.pinning.PinCollectionArticlesOperation", false, PinCollectionArticlesOperation.class);
	}

	/**
	 * {@inheritDoc}
	 * <p/>
	 * <p>Requests the bindings for the injected fields and for the parent class's members.
	 */
	@Override
	public void attach(Linker linker) {
		_purgeManager = (Binding<PurgeManager>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.operation.purge.PurgeManager", PinCollectionArticlesOperation.class, getClass().getClassLoader());
		_exceptionUtils = (Binding<ExceptionUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.ExceptionUtils", PinCollectionArticlesOperation.class, getClass().getClassLoader());
		_pinUtils = (Binding<PinUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.collectionview.pinning.PinUtils", PinCollectionArticlesOperation.class, getClass().getClassLoader());
		// The "members/" key asks for Operation's members injector rather than an Operation
		// instance.
		_operationBinding = (Binding<Operation>) linker.requestBinding(
				"members/com.cynovia.sitibv.dpp.russianews.operation.Operation", PinCollectionArticlesOperation.class,
				getClass().getClassLoader(), false, true);
	}

	/**
	 * {@inheritDoc}
	 * <p/>
	 * <p>This methods supplements {@link #injectMembers(PinCollectionArticlesOperation)}.
	 */
	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		// Every binding goes into injectMembersBindings and none into getBindings, because this
		// adapter only fills fields.
		injectMembersBindings.add(_purgeManager);
		injectMembersBindings.add(_exceptionUtils);
		injectMembersBindings.add(_pinUtils);
		injectMembersBindings.add(_operationBinding);
	}

	/**
	 * {@inheritDoc}
	 * <p/>
	 * <p>This methods injects the fields of {@link PinCollectionArticlesOperation} and of its parent class.
	 */
	@Override
	public void injectMembers(PinCollectionArticlesOperation object) {
		object._purgeManager = _purgeManager.get();
		object._exceptionUtils = _exceptionUtils.get();
		object._pinUtils = _pinUtils.get();
		// Runs after the subclass fields are set, so all inherited members are filled last, in one
		// call.
		_operationBinding.injectMembers(object);
	}

}

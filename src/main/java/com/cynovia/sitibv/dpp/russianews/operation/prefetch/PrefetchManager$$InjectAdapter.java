package com.cynovia.sitibv.dpp.russianews.operation.prefetch;

import com.cynovia.sitibv.dpp.russianews.operation.OperationFactory;
import com.cynovia.sitibv.dpp.russianews.utils.PreferencesService;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<PrefetchManager>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 * <ul>
 * <li>Injecting the PrefetchManager constructor {@code @Inject}</li>
 * </ul>
 * Upon successful injection, we're guaranteed that all {@code @Inject}-annotated
 * fields will be injected and the the object graph will be in a "ready" state.
 * <p>
 * Warning: The constructor for this class must not be used by application code.
 */
public final class PrefetchManager$$InjectAdapter extends Binding<PrefetchManager> implements Provider<PrefetchManager> {

	private Binding<OperationFactory> operationFactory;
	private Binding<BackgroundExecutor> executor;
	private Binding<PreferencesService> preferencesService;

	public PrefetchManager$$InjectAdapter() {
		super("com.cynovia.sitibv.dpp.russianews.operation.prefetch.PrefetchManager",
				"members/com.cynovia.sitibv.dpp.russianews.operation.prefetch.PrefetchManager",
				true,
				PrefetchManager.class
		);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void attach(Linker linker) {
		// Each constructor dependency is looked up by its fully qualified type key;
		// PrefetchManager is recorded as the class that requires it.
		this.operationFactory = (Binding<com.cynovia.sitibv.dpp.russianews.operation.OperationFactory>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.operation.OperationFactory", PrefetchManager.class, getClass().getClassLoader());
		this.executor = (Binding<com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor", PrefetchManager.class, getClass().getClassLoader());
		this.preferencesService = (Binding<com.cynovia.sitibv.dpp.russianews.utils.PreferencesService>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.PreferencesService", PrefetchManager.class, getClass().getClassLoader());
	}
	
	/**
	 * Only constructor dependencies are declared. No members bindings are added because
	 * PrefetchManager has no injected fields.
	 */
	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		getBindings.add(this.operationFactory);
		getBindings.add(this.executor);
		getBindings.add(this.preferencesService);
	}

	@Override
	public PrefetchManager get() {
		// Builds a new instance on every call. Dagger keeps the single instance based on the
		// singleton flag passed to super.
		final PrefetchManager result = new PrefetchManager(operationFactory.get(), executor.get(), preferencesService.get());

		return result;
	}

}

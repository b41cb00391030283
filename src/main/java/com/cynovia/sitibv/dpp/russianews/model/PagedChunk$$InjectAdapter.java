/*
 * Dagger binding for PagedChunk: it fills the three instance fields marked @Inject and, through
 * get(), also builds new instances with the no-argument constructor. The linker calls attach first
 * and must do so before get or injectMembers, because those methods read the bindings that attach
 * stores. getDependencies reports the three bindings as members-injection dependencies, so the
 * graph can check and link them.
 */
package com.cynovia.sitibv.dpp.russianews.model;

import com.cynovia.sitibv.dpp.russianews.model.factory.EntityFactory;
import com.cynovia.sitibv.dpp.russianews.utils.DatabaseUtils;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/** Injection Adapter automatically generated for {@link com.cynovia.sitibv.dpp.russianews.model.PagedChunk} */
public final class PagedChunk$$InjectAdapter extends Binding<PagedChunk> implements MembersInjector<PagedChunk>,
		Provider<PagedChunk> {
	private Binding<EntityFactory> _entityFactory;
	private Binding<BackgroundExecutor> _executor;
	private Binding<DatabaseUtils> _databaseUtils;

	/**
	 * Passes the provider key and the members key for PagedChunk to the Dagger Binding
	 * constructor; the false flag means each get() builds a new instance instead of caching one.
	 */
	public PagedChunk$$InjectAdapter() {
		super("com.cynovia.sitibv.dpp.russianews.model.PagedChunk", "members/com.cynovia.sitibv.dpp.russianews.model.PagedChunk",
				false, com.cynovia.sitibv.dpp.russianews.model.PagedChunk.class);
	}

	/** Used internally to link bindings/providers together at run time according to their dependency graph. */
	@Override
	public void attach(Linker linker) {
		// Each dependency is resolved by its fully qualified type name, with PagedChunk recorded
		// as the class that asked for it.
		_entityFactory = (Binding<EntityFactory>) linker.requestBinding(
				"com.cynovia.sitibv.dpp.russianews.model.factory.EntityFactory", com.cynovia.sitibv.dpp.russianews.model.PagedChunk.class,
				getClass().getClassLoader());
		_executor = (Binding<BackgroundExecutor>) linker.requestBinding(
				"com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor",
				com.cynovia.sitibv.dpp.russianews.model.PagedChunk.class, getClass().getClassLoader());
		_databaseUtils = (Binding<DatabaseUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.DatabaseUtils",
				com.cynovia.sitibv.dpp.russianews.model.PagedChunk.class, getClass().getClassLoader());
	}

	/** Used internally get dependencies. */
	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		// All three go into the members set and none into the get set, because every dependency is
		// a field rather than a constructor argument.
		injectMembersBindings.add(_entityFactory);
		injectMembersBindings.add(_executor);
		injectMembersBindings.add(_databaseUtils);
	}

	/** Creates a new instance and injects its members. */
	@Override
	public PagedChunk get() {
		// The no-argument constructor only marks the chunk as persisted; the injected fields stay
		// null until injectMembers runs on the next line.
		PagedChunk result = new PagedChunk();
		injectMembers(result);
		return result;
	}

	/** Injects the annotated fields of the given instance. */
	@Override
	public void injectMembers(PagedChunk object) {
		// Each call to get() on a binding is made at injection time, so the instance receives
		// whatever its binding supplies at that moment.
		object._entityFactory = _entityFactory.get();
		object._executor = _executor.get();
		object._databaseUtils = _databaseUtils.get();
	}
}

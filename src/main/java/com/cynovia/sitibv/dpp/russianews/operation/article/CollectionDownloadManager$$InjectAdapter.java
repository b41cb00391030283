/*
 * Dagger member-injection adapter for CollectionDownloadManager. attach resolves bindings through
 * the linker for the three injected fields and for the superclass's members. getDependencies
 * reports these as member-injection dependencies. injectMembers copies each binding's value into
 * the object's fields. attach must run before injectMembers, because the binding fields stay null
 * until then.
 */
package com.cynovia.sitibv.dpp.russianews.operation.article;

import com.cynovia.sitibv.dpp.russianews.operation.OperationFactory;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Injects the {@link CollectionDownloadManager} members requested in its constructor.
 */
public final class CollectionDownloadManager$$InjectAdapter extends Binding<CollectionDownloadManager> implements MembersInjector<CollectionDownloadManager>
{
	private Binding<OperationFactory> _operationFactory;
	private Binding<ThreadUtils> _threadUtils;
	private Binding<BackgroundExecutor> _executor;

	private Binding<AbstractEntityDownloadManager> supertype;

	public CollectionDownloadManager$$InjectAdapter()
	{
		// The null provide key means this adapter only injects members into an existing instance
		// and never constructs one; CollectionDownloadManager calls inject on itself from its
		// constructor.
		super(null, "members/com.cynovia.sitibv.dpp.russianews.operation.article.CollectionDownloadManager", false, CollectionDownloadManager.class);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void attach(Linker linker)
	{
		_operationFactory = (Binding<OperationFactory>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.operation.OperationFactory", CollectionDownloadManager.class, getClass().getClassLoader());
		_threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils", CollectionDownloadManager.class, getClass().getClassLoader());
		_executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor", CollectionDownloadManager.class, getClass().getClassLoader());
		// The "members/" key asks for AbstractEntityDownloadManager's member injector, not a
		// provider, so inherited injected fields are also filled.
		supertype = (Binding<AbstractEntityDownloadManager>) linker.requestBinding("members/com.cynovia.sitibv.dpp.russianews.operation.article.AbstractEntityDownloadManager", CollectionDownloadManager.class, getClass().getClassLoader(), false, true);
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
	{
		injectMembersBindings.add(_operationFactory);
		injectMembersBindings.add(_threadUtils);
		injectMembersBindings.add(_executor);
		injectMembersBindings.add(supertype);
	}

	@Override
	public void injectMembers(CollectionDownloadManager object)
	{
		object._operationFactory = _operationFactory.get();
		object._threadUtils = _threadUtils.get();
		object._executor = _executor.get();
		// Superclass members are injected after this class's own three fields are set.
		supertype.injectMembers(object);
	}
}

/*
 * Supplies DpsCordovaWebViewFactory instances to a Dagger object graph. attach looks up the
 * bindings for the BackgroundExecutor constructor argument and the ExtensibilityUtils field, and
 * getDependencies reports them to the graph. get builds the factory and then fills its field.
 * attach must run before get or injectMembers, since both read the bindings it sets.
 */
package com.cynovia.sitibv.dpp.russianews.webview;

import com.cynovia.sitibv.dpp.russianews.utils.ExtensibilityUtils;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link DpsCordovaWebViewFactory}.
 *
 * @see DpsCordovaWebViewFactory
 */
public final class DpsCordovaWebViewFactory$$InjectAdapter extends Binding<DpsCordovaWebViewFactory> implements MembersInjector<DpsCordovaWebViewFactory>, Provider<DpsCordovaWebViewFactory>
{
	private Binding<BackgroundExecutor> executorBinding;
	private Binding<ExtensibilityUtils> extensibilityUtilsBinding;

	public DpsCordovaWebViewFactory$$InjectAdapter() {
		// The third argument marks the binding as a singleton, matching the class's @Singleton
		// annotation.
		super("com.cynovia.sitibv.dpp.russianews.webview.DpsCordovaWebViewFactory", "members/com.cynovia.sitibv.dpp.russianews.webview.DpsCordovaWebViewFactory", true, DpsCordovaWebViewFactory.class);
	}

	@Override
	public void attach(final Linker linker)
	{
		executorBinding = (Binding<BackgroundExecutor>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor", DpsCordovaWebViewFactory.class, getClass().getClassLoader());
		extensibilityUtilsBinding = (Binding<ExtensibilityUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.ExtensibilityUtils", DpsCordovaWebViewFactory.class, getClass().getClassLoader());
	}

	@Override
	public void getDependencies(final Set<Binding<?>> getBindings, final Set<Binding<?>> injectMembersBindings)
	{
		// The executor goes in the first set because the constructor needs it; ExtensibilityUtils
		// goes in the members set because it is assigned to a field afterwards.
		getBindings.add(executorBinding);
		injectMembersBindings.add(extensibilityUtilsBinding);
	}

	@Override
	public DpsCordovaWebViewFactory get() {
		// The constructor runs before injectMembers, so _extensibilityUtils is still null while
		// the constructor runs.
		DpsCordovaWebViewFactory result = new DpsCordovaWebViewFactory(executorBinding.get());
		injectMembers(result);
		return result;
	}

	@Override
	public void injectMembers(final DpsCordovaWebViewFactory object)
	{
		object._extensibilityUtils = extensibilityUtilsBinding.get();
	}
}

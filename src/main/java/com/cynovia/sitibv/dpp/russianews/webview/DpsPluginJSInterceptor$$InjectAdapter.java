/*
 * Supplies DpsPluginJSInterceptor instances to a Dagger object graph; the class has no injected
 * dependencies, so get only calls the no-argument constructor.
 */
package com.cynovia.sitibv.dpp.russianews.webview;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A binding for {@link DpsPluginJSInterceptor}.
 *
 * @see DpsPluginJSInterceptor
 */
public final class DpsPluginJSInterceptor$$InjectAdapter extends Binding<DpsPluginJSInterceptor> implements Provider<DpsPluginJSInterceptor>
{
	public DpsPluginJSInterceptor$$InjectAdapter() {
		// The third argument marks the binding as a singleton, matching the class's @Singleton
		// annotation.
		super("com.cynovia.sitibv.dpp.russianews.webview.DpsPluginJSInterceptor", "members/com.cynovia.sitibv.dpp.russianews.webview.DpsPluginJSInterceptor", true, DpsPluginJSInterceptor.class);
	}

	@Override
	public DpsPluginJSInterceptor get() {
		DpsPluginJSInterceptor result = new DpsPluginJSInterceptor();
		return result;
	}
}

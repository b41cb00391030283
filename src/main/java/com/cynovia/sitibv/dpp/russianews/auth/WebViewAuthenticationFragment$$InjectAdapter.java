/*
 * Builds WebViewAuthenticationFragment instances and fills their six injected fields for the
 * Dagger 1 object graph. The linker first calls attach, which resolves one binding per dependency
 * by its fully qualified type name. getDependencies then reports those bindings so the graph can
 * check and link them. Only after that can get or injectMembers run, because both read the fields
 * that attach sets. get creates the fragment with its no-argument constructor and then injects
 * members into it.
 */
package com.cynovia.sitibv.dpp.russianews.auth;

import com.cynovia.sitibv.dpp.russianews.analytics.AnalyticsTracker;
import com.cynovia.sitibv.dpp.russianews.entitlement.EntitlementService;
import com.cynovia.sitibv.dpp.russianews.utils.DeviceUtils;
import com.cynovia.sitibv.dpp.russianews.utils.HttpUtils;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;
import com.cynovia.sitibv.dpp.russianews.web.WebViewUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding that creates instances of WebViewAuthenticationFragment with injected members. Dagger always creates an
 * unscoped instance when used for {@link MembersInjector#injectMembers members-injection} only.
 */
public final class WebViewAuthenticationFragment$$InjectAdapter extends Binding<WebViewAuthenticationFragment> implements MembersInjector<WebViewAuthenticationFragment>, Provider<WebViewAuthenticationFragment> {

	/**
	 * Each field holds the resolved binding for one injected field of the fragment and stays null
	 * until attach runs.
	 */
	private Binding<EntitlementService> _entitlementService;
	private Binding<DeviceUtils> _deviceUtils;
	private Binding<AnalyticsTracker> _analyticsTracker;
	private Binding<WebViewUtils> _webViewUtils;
	private Binding<BackgroundExecutor> _executor;
	private Binding<HttpUtils> _httpUtils;

	public WebViewAuthenticationFragment$$InjectAdapter() {
		// The first key is for providing instances and the second for members-injection; false
		// makes the binding non-singleton, so every get call builds a new fragment.
		super("com.cynovia.sitibv.dpp.russianews.auth.WebViewAuthenticationFragment", "members/com.cynovia.sitibv.dpp.russianews.auth.WebViewAuthenticationFragment",
				false, WebViewAuthenticationFragment.class);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void attach(Linker linker) {
		// The string key must match the injected field's type exactly; the fragment class is
		// recorded as the requirer for error reporting, and this adapter's class loader is used
		// for lookup.
		_entitlementService = (Binding<EntitlementService>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.entitlement.EntitlementService", WebViewAuthenticationFragment.class, getClass().getClassLoader());
		_deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.DeviceUtils", WebViewAuthenticationFragment.class, getClass().getClassLoader());
		_analyticsTracker = (Binding<AnalyticsTracker>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.analytics.AnalyticsTracker", WebViewAuthenticationFragment.class, getClass().getClassLoader());
		_webViewUtils = (Binding<WebViewUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.web.WebViewUtils", WebViewAuthenticationFragment.class, getClass().getClassLoader());
		_executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor", WebViewAuthenticationFragment.class, getClass().getClassLoader());
		_httpUtils = (Binding<HttpUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.HttpUtils", WebViewAuthenticationFragment.class, getClass().getClassLoader());
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		// All six go into the members-injection set and none into getBindings, because the
		// fragment is built with a no-argument constructor and takes no constructor parameters.
		injectMembersBindings.add(_entitlementService);
		injectMembersBindings.add(_deviceUtils);
		injectMembersBindings.add(_analyticsTracker);
		injectMembersBindings.add(_webViewUtils);
		injectMembersBindings.add(_executor);
		injectMembersBindings.add(_httpUtils);
	}

	@Override
	public WebViewAuthenticationFragment get() {
		WebViewAuthenticationFragment result = new WebViewAuthenticationFragment();
		injectMembers(result);
		return result;
	}

	@Override
	public void injectMembers(WebViewAuthenticationFragment object) {
		// Each get asks a linked binding for an instance; calling this before attach would
		// dereference a null field.
		object._entitlementService = _entitlementService.get();
		object._deviceUtils = _deviceUtils.get();
		object._analyticsTracker = _analyticsTracker.get();
		object._webViewUtils = _webViewUtils.get();
		object._executor = _executor.get();
		object._httpUtils = _httpUtils.get();
	}
}

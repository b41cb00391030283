/*
 * Supplies HttpUtils to the Dagger graph and fills its package-visible client field. attach must
 * run before get or injectMembers, since it resolves the OkHttpClient binding both read;
 * getDependencies reports that binding only as a members dependency.
 */
package com.cynovia.sitibv.dpp.russianews.utils;

import com.squareup.okhttp.OkHttpClient;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Adapter class generated for dagger injection.
 * 
 */
public final class HttpUtils$$InjectAdapter extends Binding<HttpUtils>implements MembersInjector<HttpUtils>, Provider<HttpUtils>
{
	private Binding<OkHttpClient> _httpClient;

	public HttpUtils$$InjectAdapter()
	{
		super("com.cynovia.sitibv.dpp.russianews.utils.HttpUtils", "members/com.cynovia.sitibv.dpp.russianews.utils.HttpUtils", true, HttpUtils.class);
	}

	@Override
	public void attach(final Linker linker)
	{
		_httpClient = (Binding<OkHttpClient>) linker.requestBinding("com.squareup.okhttp.OkHttpClient", HttpUtils.class, getClass().getClassLoader());
	}

	@Override
	public void getDependencies(final Set<Binding<?>> getBindings, final Set<Binding<?>> injectMembersBindings)
	{
		injectMembersBindings.add(_httpClient);
	}

	@Override
	public HttpUtils get()
	{		
		final HttpUtils result = new HttpUtils();
		// Sets the client again after construction; the constructor has already injected itself
		// through the application graph to configure its timeouts.
		injectMembers(result);
		return result;
	}

	@Override
	public void injectMembers(final HttpUtils object)
	{
		object._httpClient = _httpClient.get();
	}
}

/*
 * Dagger binding that constructs ConfigurationService and fills its three package-visible fields.
 * attach resolves the provide bindings for the parser, the preferences factory and HttpUtils.
 * getDependencies lists those bindings as members-injection dependencies. get calls the
 * no-argument constructor and then injectMembers, which pulls an instance from each binding and
 * assigns it. Because injection happens only after construction, the ConfigurationService
 * constructor cannot use these fields.
 */
package com.cynovia.sitibv.dpp.russianews.configuration;

import com.cynovia.sitibv.dpp.russianews.utils.HttpUtils;
import com.cynovia.sitibv.dpp.russianews.utils.SharedPreferencesFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code dagger.internal.Binding} implementation for the {@link
 * ConfigurationService}
 */
public final class ConfigurationService$$InjectAdapter extends Binding<ConfigurationService> implements MembersInjector<ConfigurationService>, Provider<ConfigurationService> {
	private Binding<ConfigurationParser> _configParser;
	private Binding<SharedPreferencesFactory> _sharedPreferencesFactory;
	private Binding<HttpUtils> _httpUtils;

	public ConfigurationService$$InjectAdapter() {
		super("com.cynovia.sitibv.dpp.russianews.configuration.ConfigurationService",
			  "members/com.cynovia.sitibv.dpp.russianews.configuration.ConfigurationService",
			  true, ConfigurationService.class);
	}

	@Override
	public void attach(Linker linker) {
		// Provide keys without the "members/" prefix are requested here, because injectMembers
		// needs full instances rather than only their fields.
		this._configParser = (Binding<ConfigurationParser>) linker.requestBinding(
			"com.cynovia.sitibv.dpp.russianews.configuration.ConfigurationParser",
			ConfigurationService.class,
			getClass().getClassLoader());
		this._sharedPreferencesFactory = (Binding<SharedPreferencesFactory>) linker.requestBinding(
			"com.cynovia.sitibv.dpp.russianews.utils.SharedPreferencesFactory",
			ConfigurationService.class,
			getClass().getClassLoader());
		this._httpUtils = (Binding<HttpUtils>) linker.requestBinding(
			"com.cynovia.sitibv.dpp.russianews.utils.HttpUtils",
			ConfigurationService.class,
			getClass().getClassLoader());
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		// All three are members-injection dependencies because they are read only inside
		// injectMembers and never by the constructor.
		injectMembersBindings.add(this._configParser);
		injectMembersBindings.add(this._sharedPreferencesFactory);
		injectMembersBindings.add(this._httpUtils);
	}

	@Override
	public ConfigurationService get() {
		ConfigurationService result = new ConfigurationService();
		this.injectMembers(result);
		return result;
	}

	@Override
	public void injectMembers(ConfigurationService object) {
		object._configParser = this._configParser.get();
		object._sharedPreferencesFactory = this._sharedPreferencesFactory.get();
		object._httpUtils = this._httpUtils.get();
	}
}

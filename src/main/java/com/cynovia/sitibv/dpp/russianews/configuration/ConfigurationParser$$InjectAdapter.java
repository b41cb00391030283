/*
 * Dagger binding that builds ConfigurationParser instances: attach asks the linker for the
 * members-only binding of BaseXmlParser, getDependencies reports it as a members-injection
 * dependency, and get constructs a parser with the no-argument constructor and then runs
 * injectMembers, which hands all member injection to that superclass binding. attach must run
 * before get or injectMembers, because both read the supertype field that attach sets.
 */
package com.cynovia.sitibv.dpp.russianews.configuration;

import com.cynovia.sitibv.dpp.russianews.utils.BaseXmlParser;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code dagger.internal.Binding} implementation for the {@link
 * ConfigurationParser}
 */
public final class ConfigurationParser$$InjectAdapter extends Binding<ConfigurationParser> implements MembersInjector<ConfigurationParser>, Provider<ConfigurationParser> {
	/**
	 * Members-only binding of the superclass; it stays null until attach runs.
	 */
	private Binding<BaseXmlParser> supertype;

	public ConfigurationParser$$InjectAdapter() {
		// Registers both the provide key and the "members/" key for the class, and the flag marks
		// the binding as a singleton, which matches the @Singleton annotation on
		// ConfigurationParser.
		super("com.cynovia.sitibv.dpp.russianews.configuration.ConfigurationParser",
			  "members/com.cynovia.sitibv.dpp.russianews.configuration.ConfigurationParser",
			  true, ConfigurationParser.class);
	}

	@Override
	public void attach(Linker linker) {
		// Only the superclass members key is requested, because ConfigurationParser declares no
		// injected fields of its own.
		this.supertype = (Binding<BaseXmlParser>) linker.requestBinding(
			"members/com.cynovia.sitibv.dpp.russianews.utils.BaseXmlParser",
			ConfigurationParser.class,
			getClass().getClassLoader(),
			false,
			true);
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		injectMembersBindings.add(this.supertype);
	}

	@Override
	public ConfigurationParser get() {
		ConfigurationParser result = new ConfigurationParser();
		this.injectMembers(result);
		return result;
	}

	@Override
	public void injectMembers(ConfigurationParser object) {
		this.supertype.injectMembers(object);
	}
}

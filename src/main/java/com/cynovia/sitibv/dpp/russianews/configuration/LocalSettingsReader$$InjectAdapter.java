/*
 * Dagger binding that creates LocalSettingsReader by constructor injection. attach resolves the
 * Context binding, and getDependencies lists it under the get-time dependencies because the
 * constructor needs it. get then passes that Context to the constructor. The class has no injected
 * fields, so this adapter does not implement MembersInjector.
 */
package com.cynovia.sitibv.dpp.russianews.configuration;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code dagger.internal.Binding} implementation for the {@link
 * LocalSettingsReader}
 */
public final class LocalSettingsReader$$InjectAdapter extends Binding<LocalSettingsReader> implements Provider<LocalSettingsReader> {
	private Binding<Context> context;

	public LocalSettingsReader$$InjectAdapter() {
		super("com.cynovia.sitibv.dpp.russianews.configuration.LocalSettingsReader",
			  "members/com.cynovia.sitibv.dpp.russianews.configuration.LocalSettingsReader",
			  true, LocalSettingsReader.class);
	}

	@Override
	public void attach(Linker linker) {
		this.context = (Binding<Context>) linker.requestBinding(
			"android.content.Context",
			LocalSettingsReader.class,
			getClass().getClassLoader());
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		getBindings.add(this.context);
	}

	@Override
	public LocalSettingsReader get() {
		LocalSettingsReader result = new LocalSettingsReader(
			this.context.get());
		return result;
	}
}

/*
 * Fills the six static @Inject fields of PagedChunk with instances from the Dagger graph. attach
 * asks the linker for one binding per field, and inject later copies each binding's value into the
 * static field. inject must run after attach and before any PagedChunk instance is built. A
 * PagedChunk field initializer calls _signalFactory.createSignal(), so it needs the static
 * _signalFactory, and getDao() needs _persistenceManager. Because the targets are static, every
 * PagedChunk in the class loader shares these same six dependencies.
 */
package com.cynovia.sitibv.dpp.russianews.model;

import com.cynovia.sitibv.dpp.russianews.configuration.SettingsService;
import com.cynovia.sitibv.dpp.russianews.persistence.PersistenceManager;
import com.cynovia.sitibv.dpp.russianews.signal.SignalFactory;
import com.cynovia.sitibv.dpp.russianews.utils.EntityDeliveryServiceParser;
import com.cynovia.sitibv.dpp.russianews.utils.ExceptionUtils;
import com.cynovia.sitibv.dpp.russianews.utils.HttpUtils;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

/** Injection Adapter automatically generated for {@link com.cynovia.sitibv.dpp.russianews.model.PagedChunk} */
public final class PagedChunk$$StaticInjection extends StaticInjection {
	private Binding<ExceptionUtils> _exceptionUtils;
	private Binding<HttpUtils> _httpUtils;
	private Binding<SettingsService> _settingsService;
	private Binding<EntityDeliveryServiceParser> _entityParser;
	private Binding<SignalFactory> _signalFactory;
	private Binding<PersistenceManager> _persistenceManager;

	/**
	 * Has no state of its own; the binding fields stay null until attach runs.
	 */
	public PagedChunk$$StaticInjection() {
	}

	/** Used internally to link bindings/providers together at run time according to their dependency graph. */
	@Override
	public void attach(Linker linker) {
		// Each request names the dependency type and records PagedChunk as the requester, so a
		// missing binding is reported against that class.
		_exceptionUtils = (Binding<ExceptionUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.ExceptionUtils",
				com.cynovia.sitibv.dpp.russianews.model.PagedChunk.class, getClass().getClassLoader());
		_httpUtils = (Binding<HttpUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.HttpUtils",
				com.cynovia.sitibv.dpp.russianews.model.PagedChunk.class, getClass().getClassLoader());
		_settingsService = (Binding<SettingsService>) linker.requestBinding(
				"com.cynovia.sitibv.dpp.russianews.configuration.SettingsService",
				com.cynovia.sitibv.dpp.russianews.model.PagedChunk.class, getClass().getClassLoader());
		_entityParser = (Binding<EntityDeliveryServiceParser>) linker.requestBinding(
				"com.cynovia.sitibv.dpp.russianews.utils.EntityDeliveryServiceParser",
				com.cynovia.sitibv.dpp.russianews.model.PagedChunk.class, getClass().getClassLoader());
		_signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.signal.SignalFactory",
				com.cynovia.sitibv.dpp.russianews.model.PagedChunk.class, getClass().getClassLoader());
		_persistenceManager = (Binding<PersistenceManager>) linker.requestBinding(
				"com.cynovia.sitibv.dpp.russianews.persistence.PersistenceManager",
				com.cynovia.sitibv.dpp.russianews.model.PagedChunk.class, getClass().getClassLoader());
	}

	/** Used internally to inject static fields. */
	@Override
	public void inject() {
		// Writes directly to static fields of the class, so running inject again replaces the
		// values for every existing and future chunk.
		com.cynovia.sitibv.dpp.russianews.model.PagedChunk._exceptionUtils = _exceptionUtils.get();
		com.cynovia.sitibv.dpp.russianews.model.PagedChunk._httpUtils = _httpUtils.get();
		com.cynovia.sitibv.dpp.russianews.model.PagedChunk._settingsService = _settingsService.get();
		com.cynovia.sitibv.dpp.russianews.model.PagedChunk._entityParser = _entityParser.get();
		com.cynovia.sitibv.dpp.russianews.model.PagedChunk._signalFactory = _signalFactory.get();
		com.cynovia.sitibv.dpp.russianews.model.PagedChunk._persistenceManager = _persistenceManager.get();
	}
}

/*
 * Fills the three injected instance fields of an existing PreflightPublication. attach resolves
 * the EntityFactory, NetworkExecutor and SettingsService bindings, and getDependencies reports
 * them as member-injection dependencies. injectMembers then copies one value from each binding
 * into the target object, so attach must run first.
 */
package com.cynovia.sitibv.dpp.russianews.model.preflight;

import com.cynovia.sitibv.dpp.russianews.configuration.SettingsService;
import com.cynovia.sitibv.dpp.russianews.model.factory.EntityFactory;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.NetworkExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for members of com.cynovia.sitibv.dpp.russianews.model.preflight.PreflightPublication
 * Injecting class: com.cynovia.sitibv.dpp.russianews.model.preflight.PreflightPublication
 * Members: com.cynovia.sitibv.dpp.russianews.model.factory.EntityFactory _entityFactory
 *          com.cynovia.sitibv.dpp.russianews.utils.concurrent.NetworkExecutor _netExecutor
 *          com.cynovia.sitibv.dpp.russianews.configuration.SettingsService _settingsService
 */
public final class PreflightPublication$$InjectAdapter extends Binding<PreflightPublication> implements MembersInjector<PreflightPublication> {
  private Binding<EntityFactory> _entityFactory;
  private Binding<NetworkExecutor> _netExecutor;
  private Binding<SettingsService> _settingsService;

  public PreflightPublication$$InjectAdapter() {
    // The null provide key means this binding cannot create PreflightPublication objects; it only
    // injects into instances the class builds itself, as its init method does through the
    // application graph.
    super(null, "members/com.cynovia.sitibv.dpp.russianews.model.preflight.PreflightPublication", false, PreflightPublication.class);
  }

  @Override
  public void attach(Linker linker) {
    _entityFactory = (Binding<EntityFactory>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.model.factory.EntityFactory", PreflightPublication.class, getClass().getClassLoader());
    _netExecutor = (Binding<NetworkExecutor>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.concurrent.NetworkExecutor", PreflightPublication.class, getClass().getClassLoader());
    _settingsService = (Binding<SettingsService>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.configuration.SettingsService", PreflightPublication.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only member-injection dependencies are listed; getBindings stays untouched because no
    // constructor injection takes place.
    injectMembersBindings.add(_entityFactory);
    injectMembersBindings.add(_netExecutor);
    injectMembersBindings.add(_settingsService);
  }

  @Override
  public void injectMembers(PreflightPublication object) {
    // These assignments write package-private fields directly, which works only because this class
    // shares the package of PreflightPublication.
    object._entityFactory = _entityFactory.get();
    object._netExecutor = _netExecutor.get();
    object._settingsService = _settingsService.get();
  }

}

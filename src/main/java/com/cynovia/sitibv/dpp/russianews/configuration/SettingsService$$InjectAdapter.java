/*
 * Supplies SettingsService instances to a Dagger object graph. The linker first calls attach,
 * which looks up one binding per constructor parameter by its fully qualified key. getDependencies
 * then reports those seven bindings so the graph can check them, and get pulls a value from each
 * to call the constructor. attach must run before get or getDependencies, because every binding
 * field is null until then.
 */
package com.cynovia.sitibv.dpp.russianews.configuration;

import com.cynovia.sitibv.dpp.russianews.utils.BackdoorUtils;
import com.cynovia.sitibv.dpp.russianews.utils.HttpUtils;
import com.cynovia.sitibv.dpp.russianews.utils.NetworkUtils;
import com.cynovia.sitibv.dpp.russianews.utils.PreferencesService;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<SettingsService>} implementation which satisfies
 * Dagger's infrastructure requirements by injecting the annotated constructor.
 */
public final class SettingsService$$InjectAdapter
        extends Binding<SettingsService> implements Provider<SettingsService> {
  /**
   * One binding for each SettingsService constructor parameter. Each stays null until attach fills
   * it in.
   */
  private Binding<LocalSettingsReader> localSettingsReader;
  private Binding<BackgroundExecutor> backgroundExecutor;
  private Binding<NetworkUtils> networkUtils;
  private Binding<BackdoorUtils> backdoorUtils;
  private Binding<ConfigurationService> configurationService;
  private Binding<HttpUtils> httpUtils;
  private Binding<PreferencesService> preferencesService;

  public SettingsService$$InjectAdapter() {
    // The arguments are the provide key, the members-injection key, true to mark the binding as a
    // singleton, and the class that the binding is required by.
    super("com.cynovia.sitibv.dpp.russianews.configuration.SettingsService", "members/com.cynovia.sitibv.dpp.russianews.configuration.SettingsService", true, SettingsService.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void attach(Linker linker) {
    // Each lookup names SettingsService.class as the requester and uses this adapter's class
    // loader. The cast is unchecked because requestBinding is keyed by string.
    localSettingsReader = (Binding<LocalSettingsReader>)linker.requestBinding("com.cynovia.sitibv.dpp.russianews.configuration.LocalSettingsReader", SettingsService.class, getClass().getClassLoader());
    backgroundExecutor = (Binding<BackgroundExecutor>)linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor", SettingsService.class, getClass().getClassLoader());
    networkUtils = (Binding<NetworkUtils>)linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.NetworkUtils", SettingsService.class, getClass().getClassLoader());
    backdoorUtils = (Binding<BackdoorUtils>)linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.BackdoorUtils", SettingsService.class, getClass().getClassLoader());
    configurationService = (Binding<ConfigurationService>)linker.requestBinding("com.cynovia.sitibv.dpp.russianews.configuration.ConfigurationService", SettingsService.class, getClass().getClassLoader());
    httpUtils = (Binding<HttpUtils>)linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.HttpUtils", SettingsService.class, getClass().getClassLoader());
    preferencesService = (Binding<PreferencesService>)linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.PreferencesService", SettingsService.class, getClass().getClassLoader());
  }

  /**
   * Used internally retrieve the complete set of dependencies.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Every binding goes into getBindings and none into injectMembersBindings, because
    // SettingsService is built only through its constructor.
    getBindings.add(localSettingsReader);
    getBindings.add(backgroundExecutor);
    getBindings.add(networkUtils);
    getBindings.add(backdoorUtils);
    getBindings.add(configurationService);
    getBindings.add(httpUtils);
    getBindings.add(preferencesService);
  }

  /**
   * Creates a new SettingsService from the linked dependencies.
   */
  @Override
  public SettingsService get() {
    // The argument order must match the SettingsService constructor signature exactly. Reordering
    // these get() calls would pass values to the wrong parameters.
    SettingsService result = new SettingsService(localSettingsReader.get(), backgroundExecutor.get(), networkUtils.get(), backdoorUtils.get(), configurationService.get(), httpUtils.get(), preferencesService.get());
    return result;
  }

}

/*
 * Wires PurgeManager into a Dagger 1 object graph through generated binding code. attach looks up
 * a binding for each of the five constructor dependencies by its class-name key, getDependencies
 * reports them to the graph, and get builds a PurgeManager from their values. attach must run
 * before get, because get reads the fields that attach fills.
 */
package com.cynovia.sitibv.dpp.russianews.operation.purge;

import com.cynovia.sitibv.dpp.russianews.configuration.SettingsService;
import com.cynovia.sitibv.dpp.russianews.operation.OperationFactory;
import com.cynovia.sitibv.dpp.russianews.utils.DatabaseUtils;
import com.cynovia.sitibv.dpp.russianews.utils.FileUtils;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class PurgeManager$$InjectAdapter extends Binding<PurgeManager> implements Provider<PurgeManager> {
  private Binding<SettingsService> settingsService;
  private Binding<BackgroundExecutor> executor;
  private Binding<OperationFactory> operationFactory;
  private Binding<FileUtils> fileUtils;
  private Binding<DatabaseUtils> databaseUtils;

  public PurgeManager$$InjectAdapter() {
    super("com.cynovia.sitibv.dpp.russianews.operation.purge.PurgeManager", "members/com.cynovia.sitibv.dpp.russianews.operation.purge.PurgeManager", true, PurgeManager.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Each request is made on behalf of PurgeManager.class and resolved with this adapter's class
    // loader.
    settingsService = (Binding<SettingsService>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.configuration.SettingsService", PurgeManager.class, getClass().getClassLoader());
    executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor", PurgeManager.class, getClass().getClassLoader());
    operationFactory = (Binding<OperationFactory>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.operation.OperationFactory", PurgeManager.class, getClass().getClassLoader());
    fileUtils = (Binding<FileUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.FileUtils", PurgeManager.class, getClass().getClassLoader());
    databaseUtils = (Binding<DatabaseUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.DatabaseUtils", PurgeManager.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only constructor dependencies are reported; the second set stays empty because no injected
    // fields are handled here.
    getBindings.add(settingsService);
    getBindings.add(executor);
    getBindings.add(operationFactory);
    getBindings.add(fileUtils);
    getBindings.add(databaseUtils);
  }

  @Override
  public PurgeManager get() {
    // Arguments follow the constructor's parameter order, so adding or reordering a dependency
    // means changing attach, getDependencies and this call together.
    PurgeManager result = new PurgeManager(settingsService.get(), executor.get(), operationFactory.get(), fileUtils.get(), databaseUtils.get());
    return result;
  }

}

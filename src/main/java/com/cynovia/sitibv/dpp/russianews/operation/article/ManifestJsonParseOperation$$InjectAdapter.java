/*
 * Dagger members injector for ManifestJsonParseOperation. attach looks up bindings for HttpUtils,
 * SettingsService, EntityFactory and PurgeManager, plus the members binding of the Operation
 * superclass. getDependencies lists all five so the graph can check them, and injectMembers
 * assigns the four fields before the superclass binding injects inherited members.
 */
package com.cynovia.sitibv.dpp.russianews.operation.article;

import com.cynovia.sitibv.dpp.russianews.configuration.SettingsService;
import com.cynovia.sitibv.dpp.russianews.model.factory.EntityFactory;
import com.cynovia.sitibv.dpp.russianews.operation.Operation;
import com.cynovia.sitibv.dpp.russianews.operation.purge.PurgeManager;
import com.cynovia.sitibv.dpp.russianews.utils.HttpUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class ManifestJsonParseOperation$$InjectAdapter extends Binding<ManifestJsonParseOperation> implements MembersInjector<ManifestJsonParseOperation> {
  private Binding<HttpUtils> _httpUtils;
  private Binding<SettingsService> _settingsService;
  private Binding<EntityFactory> _entityFactory;
  private Binding<PurgeManager> _purgeManager;
  private Binding<Operation> supertype;

  public ManifestJsonParseOperation$$InjectAdapter() {
    // No provide key is given, so this binding cannot create the operation; callers construct it
    // and then pass it in for field injection.
    super(null, "members/com.cynovia.sitibv.dpp.russianews.operation.article.ManifestJsonParseOperation", false, ManifestJsonParseOperation.class);
  }

  @Override
  public void attach(Linker linker) {
    _httpUtils = (Binding<HttpUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.HttpUtils", ManifestJsonParseOperation.class, getClass().getClassLoader());
    _settingsService = (Binding<SettingsService>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.configuration.SettingsService", ManifestJsonParseOperation.class, getClass().getClassLoader());
    _entityFactory = (Binding<EntityFactory>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.model.factory.EntityFactory", ManifestJsonParseOperation.class, getClass().getClassLoader());
    _purgeManager = (Binding<PurgeManager>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.operation.purge.PurgeManager", ManifestJsonParseOperation.class, getClass().getClassLoader());
    // The superclass binding is requested with the trailing false, so linking succeeds even if
    // Operation declares no injected fields.
    supertype = (Binding<Operation>) linker.requestBinding("members/com.cynovia.sitibv.dpp.russianews.operation.Operation", ManifestJsonParseOperation.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_httpUtils);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_entityFactory);
    injectMembersBindings.add(_purgeManager);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(ManifestJsonParseOperation object) {
    // Each get() comes from a binding linked in attach, so attach must have completed before this
    // runs.
    object._httpUtils = _httpUtils.get();
    object._settingsService = _settingsService.get();
    object._entityFactory = _entityFactory.get();
    object._purgeManager = _purgeManager.get();
    // Inherited fields are set last, after the four fields declared in this class.
    supertype.injectMembers(object);
  }

}

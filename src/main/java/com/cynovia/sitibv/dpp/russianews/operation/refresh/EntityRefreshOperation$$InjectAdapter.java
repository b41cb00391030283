/*
 * Supplies the five @Inject fields of EntityRefreshOperation, then passes the object on to the
 * members injector of Operation so that fields declared further up are filled too. Dagger calls
 * attach to resolve each binding by its key string, getDependencies so the graph can link those
 * bindings, and injectMembers for each operation object. The binding fields stay null until attach
 * has run. Subclass adapters reach this one through their own members/ key for
 * EntityRefreshOperation.
 */
package com.cynovia.sitibv.dpp.russianews.operation.refresh;

import com.cynovia.sitibv.dpp.russianews.configuration.SettingsService;
import com.cynovia.sitibv.dpp.russianews.logging.LoggingService;
import com.cynovia.sitibv.dpp.russianews.model.factory.EntityFactory;
import com.cynovia.sitibv.dpp.russianews.operation.Operation;
import com.cynovia.sitibv.dpp.russianews.operation.VersionedEntityMimeTypes;
import com.cynovia.sitibv.dpp.russianews.utils.HttpUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class EntityRefreshOperation$$InjectAdapter extends Binding<EntityRefreshOperation> implements MembersInjector<EntityRefreshOperation> {
  private Binding<HttpUtils> _httpUtils;
  private Binding<SettingsService> _settingsService;
  private Binding<EntityFactory> _entityFactory;
  private Binding<LoggingService> _loggingService;
  private Binding<VersionedEntityMimeTypes> _versionedMimeTypes;
  private Binding<Operation> supertype;

  public EntityRefreshOperation$$InjectAdapter() {
    // The members/ key is used and the provide key is left null, so this adapter fills the fields
    // of an operation that was created with its constructor.
    super(null, "members/com.cynovia.sitibv.dpp.russianews.operation.refresh.EntityRefreshOperation", false, EntityRefreshOperation.class);
  }
  @Override public void attach(Linker linker) {
    _httpUtils = (Binding<HttpUtils>)linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.HttpUtils", EntityRefreshOperation.class, getClass().getClassLoader());
    _settingsService = (Binding<SettingsService>)linker.requestBinding("com.cynovia.sitibv.dpp.russianews.configuration.SettingsService", EntityRefreshOperation.class, getClass().getClassLoader());
    _entityFactory = (Binding<EntityFactory>)linker.requestBinding("com.cynovia.sitibv.dpp.russianews.model.factory.EntityFactory", EntityRefreshOperation.class, getClass().getClassLoader());
    _loggingService = (Binding<LoggingService>)linker.requestBinding("com.cynovia.sitibv.dpp.russianews.logging.LoggingService", EntityRefreshOperation.class, getClass().getClassLoader());
    _versionedMimeTypes = (Binding<VersionedEntityMimeTypes>)linker.requestBinding("com.cynovia.sitibv.dpp.russianews.operation.VersionedEntityMimeTypes", EntityRefreshOperation.class, getClass().getClassLoader());
    // The parent is requested by its members key, so only Operation's fields are injected into the
    // same object.
    supertype = (Binding<Operation>)linker.requestBinding("members/com.cynovia.sitibv.dpp.russianews.operation.Operation", EntityRefreshOperation.class, getClass().getClassLoader(), false, true);
  }
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_httpUtils);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_entityFactory);
    injectMembersBindings.add(_loggingService);
    injectMembersBindings.add(_versionedMimeTypes);
    injectMembersBindings.add(supertype);
  }
  /**
   * Own fields are set before delegating to the Operation injector, and each get() goes to the
   * binding resolved in attach.
   */
  @Override public void injectMembers(EntityRefreshOperation object) {
    object._httpUtils = _httpUtils.get();
    object._settingsService = _settingsService.get();
    object._entityFactory = _entityFactory.get();
    object._loggingService = _loggingService.get();
    object._versionedMimeTypes = _versionedMimeTypes.get();
    supertype.injectMembers(object);
  }
}

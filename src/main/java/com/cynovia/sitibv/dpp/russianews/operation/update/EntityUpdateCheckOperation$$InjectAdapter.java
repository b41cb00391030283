/*
 * Dagger 1 members-injection binding for EntityUpdateCheckOperation. attach resolves bindings for
 * the four injected services and for Operation's members, and getDependencies reports them all as
 * members-injection dependencies. injectMembers copies each service into the matching field of a
 * given instance, then hands the instance to Operation's injector. attach must run before
 * injectMembers, since until then every binding field is null.
 */
package com.cynovia.sitibv.dpp.russianews.operation.update;

import com.cynovia.sitibv.dpp.russianews.configuration.SettingsService;
import com.cynovia.sitibv.dpp.russianews.model.factory.EntityFactory;
import com.cynovia.sitibv.dpp.russianews.operation.Operation;
import com.cynovia.sitibv.dpp.russianews.operation.VersionedEntityMimeTypes;
import com.cynovia.sitibv.dpp.russianews.utils.HttpUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<EntityUpdateCheckOperation>} implementation which satisfies
 * dependencies of instances of both the type and any supertypes.
 */
public final class EntityUpdateCheckOperation$$InjectAdapter extends Binding<EntityUpdateCheckOperation>
  implements MembersInjector<EntityUpdateCheckOperation> {
  private Binding<HttpUtils> _httpUtils;
  private Binding<SettingsService> _settingsService;
  private Binding<EntityFactory> _entityFactory;
  private Binding<VersionedEntityMimeTypes> _versionedMimeTypes;
  /**
   * Members binding of the superclass Operation, so Operation's own injected fields are filled
   * after this class's four.
   */
  private Binding<Operation> supertype;

  public EntityUpdateCheckOperation$$InjectAdapter() {
    // The null provide key and the members/ key register this adapter for field injection only;
    // false marks it as not a singleton.
    super(null, "members/com.cynovia.sitibv.dpp.russianews.operation.update.EntityUpdateCheckOperation", false, EntityUpdateCheckOperation.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void attach(Linker linker) {
    _httpUtils = (Binding<HttpUtils>)linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.HttpUtils", EntityUpdateCheckOperation.class, getClass().getClassLoader());
    _settingsService = (Binding<SettingsService>)linker.requestBinding("com.cynovia.sitibv.dpp.russianews.configuration.SettingsService", EntityUpdateCheckOperation.class, getClass().getClassLoader());
    _entityFactory = (Binding<EntityFactory>)linker.requestBinding("com.cynovia.sitibv.dpp.russianews.model.factory.EntityFactory", EntityUpdateCheckOperation.class, getClass().getClassLoader());
    _versionedMimeTypes = (Binding<VersionedEntityMimeTypes>)linker.requestBinding("com.cynovia.sitibv.dpp.russianews.operation.VersionedEntityMimeTypes", EntityUpdateCheckOperation.class, getClass().getClassLoader());
    // Requested with mustHaveInjections set to false, so Operation need not declare injected
    // fields of its own.
    supertype = (Binding<Operation>)linker.requestBinding("members/com.cynovia.sitibv.dpp.russianews.operation.Operation", EntityUpdateCheckOperation.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally obtain dependencies for an injectable type.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_httpUtils);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_entityFactory);
    injectMembersBindings.add(_versionedMimeTypes);
    injectMembersBindings.add(supertype);
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance and all
   * dependencies.
   */
  @Override
  public void injectMembers(EntityUpdateCheckOperation object) {
    // Each get() supplies the instance for its field; getLatestVersion and subclasses later rely
    // on these, notably _entityFactory.
    object._httpUtils = _httpUtils.get();
    object._settingsService = _settingsService.get();
    object._entityFactory = _entityFactory.get();
    object._versionedMimeTypes = _versionedMimeTypes.get();
    supertype.injectMembers(object);
  }
}

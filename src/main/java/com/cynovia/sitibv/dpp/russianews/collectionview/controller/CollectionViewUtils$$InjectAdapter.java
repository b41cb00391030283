package com.cynovia.sitibv.dpp.russianews.collectionview.controller;

import com.cynovia.sitibv.dpp.russianews.configuration.SettingsService;
import com.cynovia.sitibv.dpp.russianews.model.factory.EntityFactory;
import com.cynovia.sitibv.dpp.russianews.operation.OperationFactory;
import com.cynovia.sitibv.dpp.russianews.utils.HttpUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<CollectionViewUtils>} implementation which satisfies
 * Dagger's infrastructure requirements, including:
 * <ul>
 * <li>Injecting the constructor {@link CollectionViewUtils#CollectionViewUtils}
 * <li>Injecting fields annotated with {@code @}{@link javax.inject.Inject}.
 * </ul>
 */
public final class CollectionViewUtils$$InjectAdapter extends Binding<CollectionViewUtils>
    implements MembersInjector<CollectionViewUtils>, Provider<CollectionViewUtils> {
  private Binding<EntityFactory> _entityFactory;
  private Binding<SettingsService> _settingsService;
  private Binding<OperationFactory> _operationFactory;
  private Binding<HttpUtils> _httpUtils;

  public CollectionViewUtils$$InjectAdapter() {
    super("com.cynovia.sitibv.dpp.russianews.collectionview.controller.CollectionViewUtils", "members/com.cynovia.sitibv.dpp.russianews.collectionview.controller.CollectionViewUtils", true, CollectionViewUtils.class);
  }

  /**
   * Attaches the {@code Binding}s required to inject the fields of this class.
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    _entityFactory = (Binding<EntityFactory>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.model.factory.EntityFactory", CollectionViewUtils.class, getClass().getClassLoader());
    _settingsService = (Binding<SettingsService>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.configuration.SettingsService", CollectionViewUtils.class, getClass().getClassLoader());
    _operationFactory = (Binding<OperationFactory>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.operation.OperationFactory", CollectionViewUtils.class, getClass().getClassLoader());
    _httpUtils = (Binding<HttpUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.HttpUtils", CollectionViewUtils.class, getClass().getClassLoader());
  }

  /**
   * Adds the bindings needed to inject the fields of this class.
   */
  @Override public void getDependencies(
      Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_entityFactory);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_operationFactory);
    injectMembersBindings.add(_httpUtils);
  }

  /**
   * Returns a fully-injected instance of this class.
   */
  @Override public CollectionViewUtils get() {
    CollectionViewUtils result = new CollectionViewUtils();
    injectMembers(result);
    return result;
  }

  /**
   * Injects the {@code @Inject} annotated fields in the supplied {@code CollectionViewUtils}.
   */
  @Override public void injectMembers(CollectionViewUtils object) {
    object._entityFactory = _entityFactory.get();
    object._settingsService = _settingsService.get();
    object._operationFactory = _operationFactory.get();
    object._httpUtils = _httpUtils.get();
  }

}

/*
 * Dagger members-injection adapter for RefreshProductIdsOperation. It has no provide key, so it
 * only fills fields on an instance built with the article-taking constructor. attach requests
 * bindings for SettingsService, HttpUtils and LoggingService, plus the members binding of the
 * Operation base class. getDependencies reports all four to the linker as members-injection
 * dependencies. injectMembers assigns the three fields from their bindings and then passes the
 * object on so the base-class fields are injected too.
 */
package com.cynovia.sitibv.dpp.russianews.operation.article;

import com.cynovia.sitibv.dpp.russianews.configuration.SettingsService;
import com.cynovia.sitibv.dpp.russianews.logging.LoggingService;
import com.cynovia.sitibv.dpp.russianews.operation.Operation;
import com.cynovia.sitibv.dpp.russianews.utils.HttpUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binder} of injectable and provided members.
 */
public final class RefreshProductIdsOperation$$InjectAdapter extends Binding<com.cynovia.sitibv.dpp.russianews.operation.article.RefreshProductIdsOperation> implements MembersInjector<com.cynovia.sitibv.dpp.russianews.operation.article.RefreshProductIdsOperation>{
  /**
   * Each of these three bindings feeds the field of the same name on the operation.
   */
  private Binding<SettingsService> _settingsService;

  private Binding<HttpUtils> _httpUtils;

  private Binding<LoggingService> _loggingService;

  /**
   * Members-only binding for Operation, used to continue injection into inherited fields.
   */
  private Binding<Operation> supertype;

  /**
   * The members key string must match the one used in attach and by the linker for this class.
   */
  public RefreshProductIdsOperation$$InjectAdapter() {
    super(null, "members/com.cynovia.sitibv.dpp.russianews.operation.article.RefreshProductIdsOperation", false, com.cynovia.sitibv.dpp.russianews.operation.article.RefreshProductIdsOperation.class);
  }

  /**
   * Every request names RefreshProductIdsOperation as the requiring class, which is the class the
   * linker reports when a binding cannot be resolved.
   */
  @Override public void attach(Linker linker) {
    _settingsService = (Binding<SettingsService>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.configuration.SettingsService", com.cynovia.sitibv.dpp.russianews.operation.article.RefreshProductIdsOperation.class, getClass().getClassLoader());
    _httpUtils = (Binding<HttpUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.HttpUtils", com.cynovia.sitibv.dpp.russianews.operation.article.RefreshProductIdsOperation.class, getClass().getClassLoader());
    _loggingService = (Binding<LoggingService>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.logging.LoggingService", com.cynovia.sitibv.dpp.russianews.operation.article.RefreshProductIdsOperation.class, getClass().getClassLoader());
    // Requested by the members/ key, so no instance of Operation is created, only its fields are
    // filled.
    supertype = (Binding<Operation>) linker.requestBinding("members/com.cynovia.sitibv.dpp.russianews.operation.Operation", com.cynovia.sitibv.dpp.russianews.operation.article.RefreshProductIdsOperation.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Only the second set is filled; nothing is needed to provide an instance, because this adapter
   * never constructs one.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_httpUtils);
    injectMembersBindings.add(_loggingService);
    injectMembersBindings.add(supertype);
  }

  /**
   * The bindings must already be linked by attach; calling this earlier would dereference null
   * binding fields.
   */
  @Override
  public void injectMembers(com.cynovia.sitibv.dpp.russianews.operation.article.RefreshProductIdsOperation object) {
    object._settingsService = _settingsService.get();
    object._httpUtils = _httpUtils.get();
    object._loggingService = _loggingService.get();
    // Injection of inherited fields comes after the subclass fields, on the same object.
    supertype.injectMembers(object);
  }

}

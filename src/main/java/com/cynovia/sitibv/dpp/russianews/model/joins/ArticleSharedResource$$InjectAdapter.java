/*
 * Dagger binding that builds ArticleSharedResource objects and fills their three instance @Inject
 * fields. attach looks up the bindings for SignalFactory, BackgroundExecutor and SettingsService
 * through the Linker. It must run before get or injectMembers, because those read the binding
 * fields it sets. getDependencies reports all three as members-injection dependencies, so the
 * graph can link them first.
 */
package com.cynovia.sitibv.dpp.russianews.model.joins;

import com.cynovia.sitibv.dpp.russianews.configuration.SettingsService;
import com.cynovia.sitibv.dpp.russianews.signal.SignalFactory;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class ArticleSharedResource$$InjectAdapter extends Binding<ArticleSharedResource> implements MembersInjector<ArticleSharedResource>, Provider<ArticleSharedResource> {
  private Binding<SignalFactory> _signalFactory;
  private Binding<BackgroundExecutor> _executor;
  private Binding<SettingsService> _settingsService;

  public ArticleSharedResource$$InjectAdapter() {
    // Passes the provide key, the members key, false for singleton so each get() builds a new
    // object, and the class that requires the binding.
    super("com.cynovia.sitibv.dpp.russianews.model.joins.ArticleSharedResource", "members/com.cynovia.sitibv.dpp.russianews.model.joins.ArticleSharedResource", false, ArticleSharedResource.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.signal.SignalFactory", ArticleSharedResource.class, getClass().getClassLoader());
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor", ArticleSharedResource.class, getClass().getClassLoader());
    _settingsService = (Binding<SettingsService>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.configuration.SettingsService", ArticleSharedResource.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_signalFactory);
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_settingsService);
  }

  @Override
  public ArticleSharedResource get() {
    // Uses the package-private constructor, which marks the object as already persisted, so
    // persist() on it performs no write.
    ArticleSharedResource result = new ArticleSharedResource();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ArticleSharedResource object) {
    // Sets only the instance fields; the static PersistenceManager is filled separately by the
    // static injection.
    object._signalFactory = _signalFactory.get();
    object._executor = _executor.get();
    object._settingsService = _settingsService.get();
  }
}

/*
 * Wires ArticleEvents into Dagger's object graph by field injection. attach resolves a Binding
 * through the Linker for each of the five injected field types. getDependencies reports those
 * bindings as member dependencies. get builds an ArticleEvents with its no-argument constructor
 * and then fills its fields through injectMembers. attach must run before get or injectMembers,
 * because until then every binding field is null.
 */
package com.cynovia.sitibv.dpp.russianews.analytics;

import com.cynovia.sitibv.dpp.russianews.analytics.metrics.ReferralMetrics;
import com.cynovia.sitibv.dpp.russianews.configuration.SettingsService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding} of {@code ArticleEvents} to support injection of this
 * class.
 */
public final class ArticleEvents$$InjectAdapter extends Binding<ArticleEvents> implements MembersInjector<ArticleEvents>, Provider<ArticleEvents> {
  private Binding<AnalyticsTracker> _tracker;
  private Binding<CollectionEvents> _collectionEvents;
  private Binding<ReferralMetrics> _referralMetrics;
  private Binding<SearchEvents> _searchEvents;
  private Binding<SettingsService> _settingsService;

  public ArticleEvents$$InjectAdapter() {
    // The first key names the provided type and the second the members-injection key; true marks
    // the binding as a singleton, matching @Singleton on ArticleEvents.
    super("com.cynovia.sitibv.dpp.russianews.analytics.ArticleEvents", "members/com.cynovia.sitibv.dpp.russianews.analytics.ArticleEvents", true, ArticleEvents.class);
  }

  /**
   * Used internally by Dagger to associate every {@code @Inject} annotation
   * with the concrete {@code Binding} that services it.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Each key string is the fully qualified name of the field's type, so renaming or moving one
    // of those classes means changing its key here.
    _tracker = (Binding<AnalyticsTracker>)linker.requestBinding("com.cynovia.sitibv.dpp.russianews.analytics.AnalyticsTracker", ArticleEvents.class, getClass().getClassLoader());
    _collectionEvents = (Binding<CollectionEvents>)linker.requestBinding("com.cynovia.sitibv.dpp.russianews.analytics.CollectionEvents", ArticleEvents.class, getClass().getClassLoader());
    _referralMetrics = (Binding<ReferralMetrics>)linker.requestBinding("com.cynovia.sitibv.dpp.russianews.analytics.metrics.ReferralMetrics", ArticleEvents.class, getClass().getClassLoader());
    _searchEvents = (Binding<SearchEvents>)linker.requestBinding("com.cynovia.sitibv.dpp.russianews.analytics.SearchEvents", ArticleEvents.class, getClass().getClassLoader());
    _settingsService = (Binding<SettingsService>)linker.requestBinding("com.cynovia.sitibv.dpp.russianews.configuration.SettingsService", ArticleEvents.class, getClass().getClassLoader());
  }

  /**
   * Used internally by Dagger to collect dependencies for injectable types.
   */
  @Override
  public void getDependencies(Set<Binding<?>> get, Set<Binding<?>> injectMembers) {
    // All five go into injectMembers and none into get, because the constructor takes no arguments
    // and only fields are injected.
    injectMembers.add(_tracker);
    injectMembers.add(_collectionEvents);
    injectMembers.add(_referralMetrics);
    injectMembers.add(_searchEvents);
    injectMembers.add(_settingsService);
  }

  /**
   * Returns a fully-injected instance of {@code ArticleEvents}.
   */
  @Override
  public ArticleEvents get() {
    ArticleEvents result = new ArticleEvents();
    injectMembers(result);
    return result;
  }

  /**
   * Populates the injected members of {@code object}.
   */
  @Override
  public void injectMembers(ArticleEvents object) {
    object._tracker = _tracker.get();
    object._collectionEvents = _collectionEvents.get();
    object._referralMetrics = _referralMetrics.get();
    object._searchEvents = _searchEvents.get();
    object._settingsService = _settingsService.get();
  }

}

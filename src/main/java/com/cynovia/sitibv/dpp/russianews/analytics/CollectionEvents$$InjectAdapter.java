package com.cynovia.sitibv.dpp.russianews.analytics;

import com.cynovia.sitibv.dpp.russianews.analytics.metrics.ReferralMetrics;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding} of {@code CollectionEvents} to support injection of this
 * class.
 */
public final class CollectionEvents$$InjectAdapter extends Binding<CollectionEvents> implements MembersInjector<CollectionEvents>, Provider<CollectionEvents> {
  private Binding<AnalyticsTracker> _tracker;
  private Binding<ReferralMetrics> _referralMetrics;
  private Binding<SearchEvents> _searchEvents;

  public CollectionEvents$$InjectAdapter() {
    // Keys are fully qualified class names, so moving or renaming CollectionEvents means changing
    // them. The true marks the binding as a singleton.
    super("com.cynovia.sitibv.dpp.russianews.analytics.CollectionEvents", "members/com.cynovia.sitibv.dpp.russianews.analytics.CollectionEvents", true, CollectionEvents.class);
  }

  /**
   * Used internally by Dagger to associate every {@code @Inject} annotation
   * with the concrete {@code Binding} that services it.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Each key must match the fully qualified name that the field's type is bound under.
    _tracker = (Binding<AnalyticsTracker>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.analytics.AnalyticsTracker", CollectionEvents.class, getClass().getClassLoader());
    _referralMetrics = (Binding<ReferralMetrics>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.analytics.metrics.ReferralMetrics", CollectionEvents.class, getClass().getClassLoader());
    _searchEvents = (Binding<SearchEvents>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.analytics.SearchEvents", CollectionEvents.class, getClass().getClassLoader());
  }

  /**
   * Used internally by Dagger to collect dependencies for injectable types.
   */
  @Override
  public void getDependencies(Set<Binding<?>> get, Set<Binding<?>> injectMembers) {
    // CollectionEvents is field-injected, so everything goes into the members set and the get set
    // stays empty.
    injectMembers.add(_tracker);
    injectMembers.add(_referralMetrics);
    injectMembers.add(_searchEvents);
  }

  /**
   * Returns a fully-injected instance of {@code CollectionEvents}.
   */
  @Override
  public CollectionEvents get() {
    // The constructor sets only _collectionMetrics. The injected fields stay null until
    // injectMembers runs.
    CollectionEvents result = new CollectionEvents();
    injectMembers(result);
    return result;
  }

  /**
   * Populates the injected members of {@code object}.
   */
  @Override
  public void injectMembers(CollectionEvents object) {
    object._tracker = _tracker.get();
    object._referralMetrics = _referralMetrics.get();
    object._searchEvents = _searchEvents.get();
  }

}

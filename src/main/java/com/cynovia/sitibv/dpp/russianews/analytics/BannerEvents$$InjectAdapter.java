package com.cynovia.sitibv.dpp.russianews.analytics;

import com.cynovia.sitibv.dpp.russianews.analytics.metrics.ReferralMetrics;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding} of {@code BannerEvents} to support injection of this
 * class.
 */
public final class BannerEvents$$InjectAdapter extends Binding<BannerEvents> implements MembersInjector<BannerEvents>, Provider<BannerEvents> {
  private Binding<AnalyticsTracker> _tracker;
  private Binding<CollectionEvents> _collectionEvents;
  private Binding<ReferralMetrics> _referralMetrics;

  /**
   * Keys are fully qualified class names with a members/ prefix on the second, so moving or
   * renaming BannerEvents means changing them. The true marks the binding as a singleton.
   */
  public BannerEvents$$InjectAdapter() {
    super("com.cynovia.sitibv.dpp.russianews.analytics.BannerEvents", "members/com.cynovia.sitibv.dpp.russianews.analytics.BannerEvents", true, BannerEvents.class);
  }

  /**
   * Used internally by Dagger to associate every {@code @Inject} annotation
   * with the concrete {@code Binding} that services it.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Each key must match the fully qualified name that the field's type is bound under.
    _tracker = (Binding<AnalyticsTracker>)linker.requestBinding("com.cynovia.sitibv.dpp.russianews.analytics.AnalyticsTracker", BannerEvents.class, getClass().getClassLoader());
    _collectionEvents = (Binding<CollectionEvents>)linker.requestBinding("com.cynovia.sitibv.dpp.russianews.analytics.CollectionEvents", BannerEvents.class, getClass().getClassLoader());
    _referralMetrics = (Binding<ReferralMetrics>)linker.requestBinding("com.cynovia.sitibv.dpp.russianews.analytics.metrics.ReferralMetrics", BannerEvents.class, getClass().getClassLoader());
  }

  /**
   * Used internally by Dagger to collect dependencies for injectable types.
   */
  @Override
  public void getDependencies(Set<Binding<?>> get, Set<Binding<?>> injectMembers) {
    // Field injection only, so all three go to the members set and the get set stays empty.
    injectMembers.add(_tracker);
    injectMembers.add(_collectionEvents);
    injectMembers.add(_referralMetrics);
  }

  /**
   * Returns a fully-injected instance of {@code BannerEvents}.
   */
  @Override
  public BannerEvents get() {
    // Fields are null until injectMembers runs.
    BannerEvents result = new BannerEvents();
    injectMembers(result);
    return result;
  }

  /**
   * Populates the injected members of {@code object}.
   */
  @Override
  public void injectMembers(BannerEvents object) {
    object._tracker = _tracker.get();
    object._collectionEvents = _collectionEvents.get();
    object._referralMetrics = _referralMetrics.get();
  }

}

/*
 * Dagger binding for the singleton SearchEvents: attach looks up the AnalyticsTracker and
 * ReferralMetrics bindings, getDependencies reports both as member dependencies, and get builds a
 * SearchEvents with its no-argument constructor and fills both fields through injectMembers.
 * attach must have run before get or injectMembers is called.
 */
package com.cynovia.sitibv.dpp.russianews.analytics;

import com.cynovia.sitibv.dpp.russianews.analytics.metrics.ReferralMetrics;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class SearchEvents$$InjectAdapter extends Binding<SearchEvents> implements MembersInjector<SearchEvents>, Provider<SearchEvents> {
  private Binding<AnalyticsTracker> _tracker;
  private Binding<ReferralMetrics> _referralMetrics;

  public SearchEvents$$InjectAdapter() {
    // Both keys plus the true flag let the graph create SearchEvents itself and keep a single
    // instance, as its @Singleton annotation asks.
    super("com.cynovia.sitibv.dpp.russianews.analytics.SearchEvents", "members/com.cynovia.sitibv.dpp.russianews.analytics.SearchEvents", true, SearchEvents.class);
  }
  @Override public void attach(Linker linker) {
    _tracker = (Binding<AnalyticsTracker>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.analytics.AnalyticsTracker", SearchEvents.class, getClass().getClassLoader());
    _referralMetrics = (Binding<ReferralMetrics>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.analytics.metrics.ReferralMetrics", SearchEvents.class, getClass().getClassLoader());
  }
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_tracker);
    injectMembersBindings.add(_referralMetrics);
  }
  @Override public SearchEvents get() {
    // Construct first, inject after, so both fields are set before the object is returned.
    SearchEvents result = new SearchEvents();
    injectMembers(result);
    return result;
  }
  @Override public void injectMembers(SearchEvents object) {
    object._tracker = _tracker.get();
    object._referralMetrics = _referralMetrics.get();
  }
}

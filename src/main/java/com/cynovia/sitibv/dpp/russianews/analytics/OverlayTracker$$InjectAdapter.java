/*
 * Lets Dagger's object graph fill the injected tracker field of an OverlayTracker built elsewhere:
 * attach resolves the AnalyticsTracker binding, getDependencies reports it to the graph, and
 * injectMembers copies its value into the object, so attach must run first.
 */
package com.cynovia.sitibv.dpp.russianews.analytics;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class OverlayTracker$$InjectAdapter extends Binding<OverlayTracker> implements MembersInjector<OverlayTracker> {
  private Binding<AnalyticsTracker> _tracker;

  public OverlayTracker$$InjectAdapter() {
    // A null provider key makes this a members-only binding; OverlayTracker instances come from
    // their own constructor, not from the graph.
    super(null, "members/com.cynovia.sitibv.dpp.russianews.analytics.OverlayTracker", false, OverlayTracker.class);
  }
  @Override public void attach(Linker linker) {
    _tracker = (Binding<AnalyticsTracker>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.analytics.AnalyticsTracker", OverlayTracker.class, getClass().getClassLoader());
  }
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_tracker);
  }
  @Override public void injectMembers(OverlayTracker object) {
    object._tracker = _tracker.get();
  }
}

/*
 * Dagger members injector for OperationProgressBar. attach looks up the ThreadUtils binding by its
 * class-name key, getDependencies reports it so the graph links it first, and injectMembers
 * assigns the bound instance to the bar's field. attach has to run before injectMembers, which
 * reads the stored binding.
 */
package com.cynovia.sitibv.dpp.russianews.collectionview.view;

import com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Members injection adapter for dependency injection.
 */
public final class OperationProgressBar$$InjectAdapter extends Binding<OperationProgressBar>
    implements MembersInjector<OperationProgressBar> {
  private Binding<ThreadUtils> _threadUtils;

  public OperationProgressBar$$InjectAdapter() {
    super(null, "members/com.cynovia.sitibv.dpp.russianews.collectionview.view.OperationProgressBar", false, OperationProgressBar.class);
  }

  @Override
  public void attach(Linker linker) {
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils", OperationProgressBar.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_threadUtils);
  }

  @Override
  public void injectMembers(OperationProgressBar object) {
    object._threadUtils = _threadUtils.get();
  }
}

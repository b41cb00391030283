/*
 * Dagger members injector for OperationProgressWheel. attach requests both the ThreadUtils binding
 * and the members binding of the ProgressWheel superclass, and getDependencies reports both.
 * injectMembers sets this class's own field and then delegates to the superclass injector, so the
 * inherited injected fields are filled as well. attach must run before injectMembers.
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
public final class OperationProgressWheel$$InjectAdapter extends Binding<OperationProgressWheel>
    implements MembersInjector<OperationProgressWheel> {
  private Binding<ThreadUtils> _threadUtils;
  private Binding<ProgressWheel> supertype;

  public OperationProgressWheel$$InjectAdapter() {
    super(null, "members/com.cynovia.sitibv.dpp.russianews.collectionview.view.OperationProgressWheel", false, OperationProgressWheel.class);
  }

  @Override
  public void attach(Linker linker) {
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils", OperationProgressWheel.class, getClass().getClassLoader());
    supertype = (Binding<ProgressWheel>) linker.requestBinding("members/com.cynovia.sitibv.dpp.russianews.collectionview.view.ProgressWheel", OperationProgressWheel.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(OperationProgressWheel object) {
    object._threadUtils = _threadUtils.get();
    // Without this delegation, fields that ProgressWheel declares for injection would stay unset
    // on this subclass.
    supertype.injectMembers(object);
  }
}

/*
 * Lets Dagger set the executor field of ParallelActionTask. attach resolves the BackgroundExecutor
 * binding by its class-name key, getDependencies reports it as the only members-injection
 * dependency, and injectMembers assigns its instance to the task, which works only after attach.
 */
package com.cynovia.sitibv.dpp.russianews.content.overlays.binding;

import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class OverlayActionTasks$ParallelActionTask$$InjectAdapter extends Binding<OverlayActionTasks.ParallelActionTask> implements MembersInjector<OverlayActionTasks.ParallelActionTask> {
  private Binding<BackgroundExecutor> _backgroundExecutor;

  public OverlayActionTasks$ParallelActionTask$$InjectAdapter() {
    // A null provide key makes this a members-only, non-singleton binding.
    super(null, "members/com.cynovia.sitibv.dpp.russianews.content.overlays.binding.OverlayActionTasks$ParallelActionTask", false, OverlayActionTasks.ParallelActionTask.class);
  }
  @Override public void attach(Linker linker) {
    _backgroundExecutor = (Binding<BackgroundExecutor>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor", OverlayActionTasks.ParallelActionTask.class, getClass().getClassLoader());
  }
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_backgroundExecutor);
  }
  @Override public void injectMembers(OverlayActionTasks.ParallelActionTask object) {
    // ParallelActionTask's constructor triggers this through the application graph.
    object._backgroundExecutor = _backgroundExecutor.get();
  }
}

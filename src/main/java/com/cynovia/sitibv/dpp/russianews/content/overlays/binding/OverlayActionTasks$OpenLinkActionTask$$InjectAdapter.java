/*
 * Lets Dagger fill the three injected fields of OpenLinkActionTask. The linker first calls attach,
 * which resolves a binding for each field type by its class-name key. getDependencies then reports
 * those bindings as members-injection dependencies, and injectMembers copies an instance from each
 * one into the task. injectMembers therefore depends on attach having run first.
 */
package com.cynovia.sitibv.dpp.russianews.content.overlays.binding;

import com.cynovia.sitibv.dpp.russianews.utils.FileUtils;
import com.cynovia.sitibv.dpp.russianews.utils.SharedResourceUtils;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class OverlayActionTasks$OpenLinkActionTask$$InjectAdapter extends Binding<OverlayActionTasks.OpenLinkActionTask> implements MembersInjector<OverlayActionTasks.OpenLinkActionTask> {
  private Binding<FileUtils> _fileUtils;
  private Binding<ThreadUtils> _threadUtils;
  private Binding<SharedResourceUtils> _sharedResourceUtils;

  public OverlayActionTasks$OpenLinkActionTask$$InjectAdapter() {
    // No provide key is passed, so this binding only injects members of an already built task and
    // is not a singleton; the task class is recorded as the requester.
    super(null, "members/com.cynovia.sitibv.dpp.russianews.content.overlays.binding.OverlayActionTasks$OpenLinkActionTask", false, OverlayActionTasks.OpenLinkActionTask.class);
  }
  @Override public void attach(Linker linker) {
    _fileUtils = (Binding<FileUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.FileUtils", OverlayActionTasks.OpenLinkActionTask.class, getClass().getClassLoader());
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils", OverlayActionTasks.OpenLinkActionTask.class, getClass().getClassLoader());
    _sharedResourceUtils = (Binding<SharedResourceUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.SharedResourceUtils", OverlayActionTasks.OpenLinkActionTask.class, getClass().getClassLoader());
  }
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_fileUtils);
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(_sharedResourceUtils);
  }
  @Override public void injectMembers(OverlayActionTasks.OpenLinkActionTask object) {
    // The task's fields are package-private, which lets this adapter in the same package assign
    // them directly.
    object._fileUtils = _fileUtils.get();
    object._threadUtils = _threadUtils.get();
    object._sharedResourceUtils = _sharedResourceUtils.get();
  }
}

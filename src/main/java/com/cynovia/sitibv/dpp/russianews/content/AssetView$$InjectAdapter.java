/*
 * Dagger members-injection binding for AssetView. The linker first calls attach to resolve
 * bindings for ThreadUtils, MemoryManager and BitmapUtils. getDependencies then reports those
 * three as members-injection dependencies, and injectMembers copies an instance from each into the
 * view's package-visible fields. attach must run before injectMembers, because the three binding
 * fields stay null until it does.
 */
package com.cynovia.sitibv.dpp.russianews.content;

import com.cynovia.sitibv.dpp.russianews.utils.BitmapUtils;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding to inject the members of {@link com.cynovia.sitibv.dpp.russianews.content.AssetView}
 */
public final class AssetView$$InjectAdapter extends Binding<com.cynovia.sitibv.dpp.russianews.content.AssetView>
    implements MembersInjector<com.cynovia.sitibv.dpp.russianews.content.AssetView> {
  private Binding<ThreadUtils> _threadUtils;
  private Binding<MemoryManager> _memoryManager;
  private Binding<BitmapUtils> _bitmapUtils;

  public AssetView$$InjectAdapter() {
    // No provide key is passed, only the members key, and the binding is not a singleton;
    // AssetView is named as the class that requires it.
    super(null, "members/com.cynovia.sitibv.dpp.russianews.content.AssetView", false, com.cynovia.sitibv.dpp.russianews.content.AssetView.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Each dependency is looked up by its fully qualified class name as the key, with AssetView
    // recorded as the requester.
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils", com.cynovia.sitibv.dpp.russianews.content.AssetView.class, getClass().getClassLoader());
    _memoryManager = (Binding<MemoryManager>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.content.MemoryManager", com.cynovia.sitibv.dpp.russianews.content.AssetView.class, getClass().getClassLoader());
    _bitmapUtils = (Binding<BitmapUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.BitmapUtils", com.cynovia.sitibv.dpp.russianews.content.AssetView.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(_memoryManager);
    injectMembersBindings.add(_bitmapUtils);
  }

  @Override
  public void injectMembers(com.cynovia.sitibv.dpp.russianews.content.AssetView object) {
    // Each get() returns a value from the binding resolved in attach.
    object._threadUtils = _threadUtils.get();
    object._memoryManager = _memoryManager.get();
    object._bitmapUtils = _bitmapUtils.get();
  }
}

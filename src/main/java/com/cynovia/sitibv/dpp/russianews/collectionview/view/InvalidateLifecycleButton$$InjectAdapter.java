/*
 * Dagger members injector for InvalidateLifecycleButton. attach asks the linker for the
 * MemoryManager binding by its class-name key, getDependencies reports that binding as a members
 * dependency, and injectMembers writes the bound instance into the button's field. attach must run
 * before injectMembers, which reads the binding it stored.
 */
package com.cynovia.sitibv.dpp.russianews.collectionview.view;

import com.cynovia.sitibv.dpp.russianews.content.MemoryManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Members injection adapter for dependency injection.
 */
public final class InvalidateLifecycleButton$$InjectAdapter extends Binding<InvalidateLifecycleButton>
    implements MembersInjector<InvalidateLifecycleButton> {
  private Binding<MemoryManager> _memoryManager;

  public InvalidateLifecycleButton$$InjectAdapter() {
    super(null, "members/com.cynovia.sitibv.dpp.russianews.collectionview.view.InvalidateLifecycleButton", false, InvalidateLifecycleButton.class);
  }

  @Override
  public void attach(Linker linker) {
    _memoryManager = (Binding<MemoryManager>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.content.MemoryManager", InvalidateLifecycleButton.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Listed among the members bindings so the graph links MemoryManager before any injection
    // happens.
    injectMembersBindings.add(_memoryManager);
  }

  @Override
  public void injectMembers(InvalidateLifecycleButton object) {
    object._memoryManager = _memoryManager.get();
  }
}

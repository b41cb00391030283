package com.cynovia.sitibv.dpp.russianews.collectionview.gesture;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code javax.inject.Provider<T>}-binding for instances of class com.cynovia.sitibv.dpp.russianews.collectionview.gesture.DpsGestureDetector
 */
public final class DpsGestureDetector$$InjectAdapter extends Binding<DpsGestureDetector> implements Provider<DpsGestureDetector> {
  private Binding<Context> context;
  private Binding<DpsGestureListener> listener;

  public DpsGestureDetector$$InjectAdapter() {
    // Both keys are set and singleton is true, matching @Singleton on the class, so the graph can
    // construct it.
    super("com.cynovia.sitibv.dpp.russianews.collectionview.gesture.DpsGestureDetector", "members/com.cynovia.sitibv.dpp.russianews.collectionview.gesture.DpsGestureDetector", true, DpsGestureDetector.class);
  }

  /**
   * Requests the bindings for the constructor arguments from the linker.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    context = (Binding<Context>) linker.requestBinding("android.content.Context", DpsGestureDetector.class, getClass().getClassLoader());
    listener = (Binding<DpsGestureListener>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.collectionview.gesture.DpsGestureListener", DpsGestureDetector.class, getClass().getClassLoader());
  }

  /**
   * Returns the binding for the instance's dependencies.
   */  
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Context and listener are constructor arguments, so they go into getBindings rather than
    // injectMembersBindings.
    getBindings.add(context);
    getBindings.add(listener);
  }

  /**
   * Returns the fully provisioned instance satisfying the contract for
   * {@code javax.inject.Provider<DpsGestureDetector>}.
   */  
  @Override
  public DpsGestureDetector get() {
    // The argument order must follow the constructor signature (Context, DpsGestureListener). A
    // null listener makes the constructor throw.
    DpsGestureDetector result = new DpsGestureDetector(context.get(), listener.get());
    return result;
  }

}

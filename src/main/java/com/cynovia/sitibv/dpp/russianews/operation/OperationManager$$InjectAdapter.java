package com.cynovia.sitibv.dpp.russianews.operation;

import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code OperationManager}'s constructor
 * @generated
 */
public final class OperationManager$$InjectAdapter extends Binding<OperationManager> implements Provider<OperationManager> {
  private Binding<BackgroundExecutor> executor;
  
  public OperationManager$$InjectAdapter() {
    super("com.cynovia.sitibv.dpp.russianews.operation.OperationManager", "members/com.cynovia.sitibv.dpp.russianews.operation.OperationManager", true, OperationManager.class);
  }
  
  /**
   * Requests the binding for BackgroundExecutor.
   */
  public void attach(Linker linker) {
    executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor", OperationManager.class, getClass().getClassLoader());
  }
  
  /**
   * Return the injectable dependencies for {@code OperationManager}'s constructor.
   */
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(executor);
  }
  
  public OperationManager get() {
    OperationManager result = new OperationManager(executor.get());
    return result;
  }
}

/*
 * Injects the four fields of Operation that carry the @Inject annotation, using Dagger's runtime
 * binding API. The linker first calls attach, which resolves a binding for each dependency by its
 * class-name key. getDependencies then reports those bindings so the graph can link them, and
 * injectMembers copies one instance from each binding into the matching field. attach must run
 * before injectMembers, because the binding fields start out null.
 */
package com.cynovia.sitibv.dpp.russianews.operation;

import com.cynovia.sitibv.dpp.russianews.signal.SignalFactory;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class Operation$$InjectAdapter extends Binding<Operation> implements MembersInjector<Operation> {
  private Binding<OperationManager> _operationManager;
  private Binding<SignalFactory> _signalFactory;
  private Binding<BackgroundExecutor> _executor;
  private Binding<ThreadUtils> _threadUtils;

  public Operation$$InjectAdapter() {
    // A null provide key makes this adapter inject members only; it does not construct Operation
    // instances.
    super(null, "members/com.cynovia.sitibv.dpp.russianews.operation.Operation", false, Operation.class);
  }

  @Override
  public void attach(Linker linker) {
    _operationManager = (Binding<OperationManager>)linker.requestBinding("com.cynovia.sitibv.dpp.russianews.operation.OperationManager", Operation.class, getClass().getClassLoader());
    _signalFactory = (Binding<SignalFactory>)linker.requestBinding("com.cynovia.sitibv.dpp.russianews.signal.SignalFactory", Operation.class, getClass().getClassLoader());
    _executor = (Binding<BackgroundExecutor>)linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor", Operation.class, getClass().getClassLoader());
    _threadUtils = (Binding<ThreadUtils>)linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils", Operation.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All four are listed as member-injection dependencies and none as constructor dependencies.
    injectMembersBindings.add(_operationManager);
    injectMembersBindings.add(_signalFactory);
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_threadUtils);
  }

  @Override
  public void injectMembers(Operation object) {
    object._operationManager = _operationManager.get();
    object._signalFactory = _signalFactory.get();
    object._executor = _executor.get();
    object._threadUtils = _threadUtils.get();
  }

}

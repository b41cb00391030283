/*
 * Builds and fills UnversionedReference instances for a Dagger object graph. attach asks the
 * Linker for the SignalFactory, BackgroundExecutor and OperationFactory bindings, and
 * getDependencies reports those three as members-injection dependencies. get makes a new instance
 * with the no-argument constructor and passes it to injectMembers, which copies each binding's
 * value into the matching field. attach must run before get or injectMembers, because the binding
 * fields stay null until then.
 */
package com.cynovia.sitibv.dpp.russianews.model.joins;

import com.cynovia.sitibv.dpp.russianews.operation.OperationFactory;
import com.cynovia.sitibv.dpp.russianews.signal.SignalFactory;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class UnversionedReference$$InjectAdapter extends Binding<UnversionedReference>
    implements MembersInjector<UnversionedReference>, Provider<UnversionedReference> {
  private Binding<BackgroundExecutor> _executor;
  private Binding<OperationFactory> _operationFactory;
  private Binding<SignalFactory> _signalFactory;

  public UnversionedReference$$InjectAdapter() {
    // Passing false for the singleton flag means each get returns a new object. The provide key
    // carries the type parameter, and the members key identifies the class for members-only
    // injection.
    super("com.cynovia.sitibv.dpp.russianews.model.joins.UnversionedReference<T>", "members/com.cynovia.sitibv.dpp.russianews.model.joins.UnversionedReference", false, com.cynovia.sitibv.dpp.russianews.model.joins.UnversionedReference.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.signal.SignalFactory", com.cynovia.sitibv.dpp.russianews.model.joins.UnversionedReference.class, getClass().getClassLoader());
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor", com.cynovia.sitibv.dpp.russianews.model.joins.UnversionedReference.class, getClass().getClassLoader());
    _operationFactory = (Binding<OperationFactory>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.operation.OperationFactory", com.cynovia.sitibv.dpp.russianews.model.joins.UnversionedReference.class, getClass().getClassLoader());
  }

  /**
   * Used internally get dependencies of a given type.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_signalFactory);
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_operationFactory);
  }

  /**
   * Returns a new {@code T}, injecting its dependencies.
   */
  @Override
  public UnversionedReference get() {
    // The package-private constructor marks the object as already persisted and leaves both
    // versions unloaded, which is the state of a reference read back from storage.
    com.cynovia.sitibv.dpp.russianews.model.joins.UnversionedReference result = new com.cynovia.sitibv.dpp.russianews.model.joins.UnversionedReference();
    injectMembers(result);
    return result;
  }

  /**
   * Injects dependencies into {@code t}.
   */
  @Override
  public void injectMembers(com.cynovia.sitibv.dpp.russianews.model.joins.UnversionedReference object) {
    // The fields are assigned directly because they are package-visible, and each value is fetched
    // from its binding at this moment.
    object._signalFactory = _signalFactory.get();
    object._executor = _executor.get();
    object._operationFactory = _operationFactory.get();
  }

}

/*
 * Builds CollectionElement instances for Dagger and fills their three injected fields: the signal
 * factory, the background executor and the entity factory. attach resolves a binding for each
 * dependency through the Linker. get creates the object and then runs injectMembers, so both paths
 * share the same field assignments. attach must run before get or injectMembers, or the binding
 * fields are still null.
 */
package com.cynovia.sitibv.dpp.russianews.model.joins;

import com.cynovia.sitibv.dpp.russianews.model.factory.EntityFactory;
import com.cynovia.sitibv.dpp.russianews.signal.SignalFactory;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class CollectionElement$$InjectAdapter extends Binding<CollectionElement> implements MembersInjector<CollectionElement>, Provider<CollectionElement> {
  private Binding<SignalFactory> _signalFactory;
  private Binding<BackgroundExecutor> _executor;
  private Binding<EntityFactory> _entityFactory;

  public CollectionElement$$InjectAdapter() {
    // The false flag means this binding is not a singleton, so every get returns a new element.
    super("com.cynovia.sitibv.dpp.russianews.model.joins.CollectionElement", "members/com.cynovia.sitibv.dpp.russianews.model.joins.CollectionElement", false, CollectionElement.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.signal.SignalFactory", CollectionElement.class, getClass().getClassLoader());
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor", CollectionElement.class, getClass().getClassLoader());
    _entityFactory = (Binding<EntityFactory>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.model.factory.EntityFactory", CollectionElement.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All three go to the members-injection set and none to the get set, because the constructor
    // takes no arguments.
    injectMembersBindings.add(_signalFactory);
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_entityFactory);
  }

  @Override
  public CollectionElement get() {
    // This is the no-argument constructor, which marks the element as already persisted.
    CollectionElement result = new CollectionElement();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(CollectionElement object) {
    object._signalFactory = _signalFactory.get();
    object._executor = _executor.get();
    object._entityFactory = _entityFactory.get();
  }
}

package com.cynovia.sitibv.dpp.russianews.model;

import com.cynovia.sitibv.dpp.russianews.model.factory.EntityFactory;
import com.cynovia.sitibv.dpp.russianews.operation.OperationFactory;
import com.cynovia.sitibv.dpp.russianews.signal.SignalFactory;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code javax.inject.Provider} implementation which is used for obtaining the instance of class {@link com.cynovia.sitibv.dpp.russianews.model.Entity} with
 * the implemented {@code dagger.MembersInjector} to inject instance members for a given object of class {@link com.cynovia.sitibv.dpp.russianews.model.Entity} in
 * Dagger.
 */
public final class Entity$$InjectAdapter extends Binding<Entity> implements Provider<Entity>, MembersInjector<Entity> {
  private Binding<SignalFactory> _signalFactory;
  private Binding<BackgroundExecutor> _executor;
  private Binding<OperationFactory> _operationFactory;
  private Binding<EntityFactory> _entityFactory;

  /**
   * Creates a new instance of this injector adapter, that could be used for obtaining
   * the instance of class {@link com.cynovia.sitibv.dpp.russianews.model.Entity} with the implemented {@code dagger.MembersInjector}.
   */
  public Entity$$InjectAdapter() {
    // The false marks this binding as not a singleton, so each get() builds a new Entity.
    super("com.cynovia.sitibv.dpp.russianews.model.Entity<T>", "members/com.cynovia.sitibv.dpp.russianews.model.Entity", false, Entity.class);
  }

  /**
   * Attaches this injector adapter to the given {@code dagger.internal.Linker}, which is really important
   * for using the linking functionality from Dagger.
   *
   * @param linker The used linker.
   */
  @Override
  public void attach(Linker linker) {
    // Bindings are looked up by fully qualified type name, so these strings must match the
    // injected field types.
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.signal.SignalFactory", Entity.class, getClass().getClassLoader());
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor", Entity.class, getClass().getClassLoader());
    _operationFactory = (Binding<OperationFactory>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.operation.OperationFactory", Entity.class, getClass().getClassLoader());
    _entityFactory = (Binding<EntityFactory>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.model.factory.EntityFactory", Entity.class, getClass().getClassLoader());
  }

  /**
   * Retrieves this injector's dependencies.
   *
   * @param getBindings The set for storing all the bindings for which this {@link dagger.internal.Binding} will provide
   *     field
   *     values.
   * @param injectMembersBindings The set for storing all the bindings for which this
   *     {@link dagger.internal.Binding} needs entry points to inject field values.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All four are member-injection dependencies. get() uses the no-arg constructor, so the
    // constructor needs none.
    injectMembersBindings.add(_signalFactory);
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_operationFactory);
    injectMembersBindings.add(_entityFactory);
  }

  /**
   * Returns a fully injected instance of class {@link com.cynovia.sitibv.dpp.russianews.model.Entity}.
   *
   * @return A fully injected instance of class {@link com.cynovia.sitibv.dpp.russianews.model.Entity}.
   */
  @Override
  public Entity get() {
    // The no-arg constructor marks the entity as already persisted, so an instance from get()
    // behaves like one loaded from the database.
    Entity result = new Entity();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code javax.inject.Inject} annotated fields in the given instance of class {@link com.cynovia.sitibv.dpp.russianews.model.Entity},
   * using {@code dagger.internal.Binding}s of each field.
   *
   * @param object An instance of class {@link com.cynovia.sitibv.dpp.russianews.model.Entity} in which the
   *     {@code javax.inject.Inject} annotated fields should be injected.
   */
  @Override
  public void injectMembers(Entity object) {
    // These fields are package-private in Entity, so this adapter in the same package can set
    // them. postConstruct() is not called here.
    object._signalFactory = _signalFactory.get();
    object._executor = _executor.get();
    object._operationFactory = _operationFactory.get();
    object._entityFactory = _entityFactory.get();
  }
}

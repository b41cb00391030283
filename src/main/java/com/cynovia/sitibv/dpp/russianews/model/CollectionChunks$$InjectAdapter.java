/*
 * Dagger member injector for CollectionChunks: it resolves the four instance dependencies through
 * the Linker, then assigns them onto an object that already exists. attach must run before
 * injectMembers, because each binding field stays null until attach fills it. getDependencies
 * hands those same bindings to the graph so they can be linked first.
 */
package com.cynovia.sitibv.dpp.russianews.model;

import com.cynovia.sitibv.dpp.russianews.model.factory.EntityFactory;
import com.cynovia.sitibv.dpp.russianews.operation.helpers.CollectionDependencyHelper;
import com.cynovia.sitibv.dpp.russianews.utils.DatabaseUtils;
import com.cynovia.sitibv.dpp.russianews.utils.ExceptionUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Injector for CollectionChunks.
 */
public final class CollectionChunks$$InjectAdapter extends Binding<CollectionChunks> implements MembersInjector<CollectionChunks> {
  private Binding<EntityFactory> _entityFactory;
  private Binding<DatabaseUtils> _databaseUtils;
  private Binding<ExceptionUtils> _exceptionUtils;
  private Binding<CollectionDependencyHelper> _helper;

  public CollectionChunks$$InjectAdapter() {
    // The first argument is null, so there is no provide key and only the members key is given:
    // this binding fills fields of existing objects rather than creating them. The false marks it
    // as not a singleton.
    super(null, "members/com.cynovia.sitibv.dpp.russianews.model.CollectionChunks", false, CollectionChunks.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _entityFactory = (Binding<EntityFactory>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.model.factory.EntityFactory", CollectionChunks.class, getClass().getClassLoader());
    _databaseUtils = (Binding<DatabaseUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.DatabaseUtils", CollectionChunks.class, getClass().getClassLoader());
    _exceptionUtils = (Binding<ExceptionUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.ExceptionUtils", CollectionChunks.class, getClass().getClassLoader());
    _helper = (Binding<CollectionDependencyHelper>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.operation.helpers.CollectionDependencyHelper", CollectionChunks.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Each binding is reported only as a member-injection dependency, since no constructor
    // arguments are needed.
    injectMembersBindings.add(_entityFactory);
    injectMembersBindings.add(_databaseUtils);
    injectMembersBindings.add(_exceptionUtils);
    injectMembersBindings.add(_helper);
  }

  @Override
  public void injectMembers(CollectionChunks object) {
    // The fields are written directly, which works because CollectionChunks declares them
    // package-private in this same package.
    object._entityFactory = _entityFactory.get();
    object._databaseUtils = _databaseUtils.get();
    object._exceptionUtils = _exceptionUtils.get();
    object._helper = _helper.get();
  }
}

/*
 * Tells the dependency graph how to build a ModelObjectCache. get calls the no-argument
 * constructor and then fills in its fields through injectMembers. attach must run first, since get
 * and injectMembers both read the bindings it stores.
 */
package com.cynovia.sitibv.dpp.russianews.persistence;

import com.j256.ormlite.dao.ReferenceObjectCache;

import dagger.MembersInjector;
import dagger.ObjectGraph;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding} for {@link ModelObjectCache}.
 * The graph contains a unique instance for the graph, so all references will
 * be satisfied with the same instance of the adapter.
 */
public final class ModelObjectCache$$InjectAdapter extends Binding<ModelObjectCache> implements MembersInjector<ModelObjectCache>, Provider<ModelObjectCache> {
  private Binding<ObjectGraph> applicationGraph;
  private Binding<ReferenceObjectCache> superBinding;

  public ModelObjectCache$$InjectAdapter() {
    super("com.cynovia.sitibv.dpp.russianews.persistence.ModelObjectCache", "members/com.cynovia.sitibv.dpp.russianews.persistence.ModelObjectCache", true, ModelObjectCache.class);
  }

  @Override
  public void attach(Linker linker) {
    applicationGraph = (Binding<ObjectGraph>)linker.requestBinding("dagger.ObjectGraph", ModelObjectCache.class, getClass().getClassLoader());
    superBinding = (Binding<ReferenceObjectCache>)linker.requestBinding("members/com.j256.ormlite.dao.ReferenceObjectCache", ModelObjectCache.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both bindings are listed as member dependencies. Nothing goes into getBindings because the
    // constructor takes no arguments.
    injectMembersBindings.add(applicationGraph);
    injectMembersBindings.add(superBinding);
  }

  @Override
  public ModelObjectCache get() {
    // The constructor runs before injection, so applicationGraph is still null inside it.
    ModelObjectCache result = new ModelObjectCache();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ModelObjectCache object) {
    // put reads this graph when it injects a newly cached Persistent object before calling
    // postConstruct.
    object.applicationGraph = applicationGraph.get();
    superBinding.injectMembers(object);
  }
}

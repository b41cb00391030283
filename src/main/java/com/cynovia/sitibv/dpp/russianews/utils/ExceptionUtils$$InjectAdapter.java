package com.cynovia.sitibv.dpp.russianews.utils;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<ExceptionUtils>} implementation which satisfies Dagger's required reflective
 * access to perform annotation-based injection.
 *
 */
public final class ExceptionUtils$$InjectAdapter extends Binding<ExceptionUtils> implements Provider<ExceptionUtils> {
  /**
   * Constructor arguments, resolved in attach() and read in get().
   */
  private Binding<NetworkUtils> networkUtils;
  private Binding<FileUtils> fileUtils;

  public ExceptionUtils$$InjectAdapter() {
    // Provides under the class-name key and marks the binding as a singleton, matching @Singleton
    // on ExceptionUtils.
    super("com.cynovia.sitibv.dpp.russianews.utils.ExceptionUtils", "members/com.cynovia.sitibv.dpp.russianews.utils.ExceptionUtils", true, ExceptionUtils.class);
  }

  /**
   * {@inheritDoc}
   *
   * <p>This method is invoked at injector-configuration time to associate class members
   * with previously configured bindings.
   */
  @Override 
  public  void attach(Linker linker) {
    networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.NetworkUtils", ExceptionUtils.class, getClass().getClassLoader());
    fileUtils = (Binding<FileUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.FileUtils", ExceptionUtils.class, getClass().getClassLoader());
  }

  /**
   * {@inheritDoc}
   *
   * <p>This method is invoked at injector-configuration time to gather the complete
   * set of object graph dependencies for validation and cycle detection.
   */
  @Override 
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Listed as get-bindings because both are needed before an instance can be constructed.
    getBindings.add(networkUtils);
    getBindings.add(fileUtils);
  }

  /**
   * {@inheritDoc}
   *
   * <p>This method is invoked to instantiate and inject an instance into the object
   * graph.
   */
  @Override 
  public ExceptionUtils get() {
    
    // attach() must have run, otherwise both bindings are still null.
    ExceptionUtils result = new ExceptionUtils(networkUtils.get(), fileUtils.get());
    return result;
  }
}

/*
 * Supplies BindingsFactory to the Dagger object graph: the constructor registers the class's
 * provide and members keys, and get returns a new instance built with the no-argument constructor.
 */
package com.cynovia.sitibv.dpp.russianews.content.overlays.binding;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * Dagger {@link Binding} that creates {@link BindingsFactory} instances.
 */
public final class BindingsFactory$$InjectAdapter extends Binding<BindingsFactory> implements Provider<BindingsFactory> {
  
  
  public BindingsFactory$$InjectAdapter() {
    // The true flag marks the binding as a singleton, in line with @Singleton on BindingsFactory.
    super("com.cynovia.sitibv.dpp.russianews.content.overlays.binding.BindingsFactory", "members/com.cynovia.sitibv.dpp.russianews.content.overlays.binding.BindingsFactory", true, BindingsFactory.class);
  }
  
  @Override
  public BindingsFactory get() {
    BindingsFactory result = new BindingsFactory();
    return result;
  }

}

/*
 * Supplies DistilledCardTemplate instances through Dagger's binding and Provider interfaces, and
 * each get() call builds a fresh object with the no-argument constructor.
 */
package com.cynovia.sitibv.dpp.russianews.model;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class DistilledCardTemplate$$InjectAdapter extends Binding<DistilledCardTemplate> implements Provider<DistilledCardTemplate> {

  public DistilledCardTemplate$$InjectAdapter() {
    // The false flag marks the binding as not a singleton, so no instance is cached.
    super("com.cynovia.sitibv.dpp.russianews.model.DistilledCardTemplate", "members/com.cynovia.sitibv.dpp.russianews.model.DistilledCardTemplate", false, com.cynovia.sitibv.dpp.russianews.model.DistilledCardTemplate.class);
  }

  @Override
  public DistilledCardTemplate get() {
    DistilledCardTemplate result = new DistilledCardTemplate();
    return result;
  }

}

/*
 * Sets Layout's static PersistenceManager field: attach looks up the binding, and inject copies
 * its instance into Layout._persistenceManager, which Layout.getDao needs before its first call.
 */
package com.cynovia.sitibv.dpp.russianews.model;

import com.cynovia.sitibv.dpp.russianews.persistence.PersistenceManager;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

/**
 * A binding that injects the static fields of a class.
 */
public final class Layout$$StaticInjection extends StaticInjection {
  private Binding<PersistenceManager> _persistenceManager;

  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.persistence.PersistenceManager", Layout.class, getClass().getClassLoader());
  }

  @Override public void inject() {
    Layout._persistenceManager = _persistenceManager.get();
  }
}

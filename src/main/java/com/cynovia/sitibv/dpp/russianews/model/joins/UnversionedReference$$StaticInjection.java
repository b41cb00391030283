/*
 * Fills UnversionedReference's static PersistenceManager, which getDao needs to build its DAO.
 * attach must request the binding before inject reads it.
 */
package com.cynovia.sitibv.dpp.russianews.model.joins;

import com.cynovia.sitibv.dpp.russianews.persistence.PersistenceManager;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

public final class UnversionedReference$$StaticInjection extends StaticInjection {
  private Binding<PersistenceManager> _persistenceManager;

  @Override public void attach(Linker linker) {
    _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.persistence.PersistenceManager", UnversionedReference.class, getClass().getClassLoader());
  }

  @Override public void inject() {
    // The field is static, so every instance shares this one manager.
    UnversionedReference._persistenceManager = _persistenceManager.get();
  }
}

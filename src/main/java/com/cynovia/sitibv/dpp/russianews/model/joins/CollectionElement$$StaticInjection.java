/*
 * Supplies the static PersistenceManager that CollectionElement.getDao uses to create its DAO.
 * attach resolves the binding, and inject then writes it into the static field. inject must run
 * before the first getDao call, which dereferences that field.
 */
package com.cynovia.sitibv.dpp.russianews.model.joins;

import com.cynovia.sitibv.dpp.russianews.persistence.PersistenceManager;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

public final class CollectionElement$$StaticInjection extends StaticInjection {
  private Binding<PersistenceManager> _persistenceManager;

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.persistence.PersistenceManager", CollectionElement.class, getClass().getClassLoader());
  }

  @Override
  public void inject() {
    CollectionElement._persistenceManager = _persistenceManager.get();
  }
}

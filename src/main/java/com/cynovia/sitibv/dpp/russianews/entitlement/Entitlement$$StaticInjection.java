/*
 * Fills Entitlement's static PersistenceManager field: attach looks up the PersistenceManager
 * binding, and inject, which has to follow it, stores that instance so Entitlement.getDao can
 * create the DAO.
 */
package com.cynovia.sitibv.dpp.russianews.entitlement;

import com.cynovia.sitibv.dpp.russianews.persistence.PersistenceManager;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

public final class Entitlement$$StaticInjection extends StaticInjection {
  private Binding<PersistenceManager> _persistenceManager;

  @Override
  public void attach(Linker linker) {
    _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.persistence.PersistenceManager", Entitlement.class, getClass().getClassLoader());
  }

  @Override
  public void inject() {
    Entitlement._persistenceManager = _persistenceManager.get();
  }
}

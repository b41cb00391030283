/*
 * Sets the static PersistenceManager field of MasterAccount: attach looks up the binding and
 * inject assigns its value to the class field. MasterAccount.getDao reads that field, so inject
 * has to run before any DAO access.
 */
package com.cynovia.sitibv.dpp.russianews.model.preflight;

import com.cynovia.sitibv.dpp.russianews.persistence.PersistenceManager;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

/**
 * A binding for static members of com.cynovia.sitibv.dpp.russianews.model.preflight.MasterAccount
 * Injecting class: com.cynovia.sitibv.dpp.russianews.model.preflight.MasterAccount
 * Members: com.cynovia.sitibv.dpp.russianews.persistence.PersistenceManager _persistenceManager [static]
 */
public final class MasterAccount$$StaticInjection extends StaticInjection {
  private Binding<PersistenceManager> _persistenceManager;

  @Override
  public void attach(Linker linker) {
    _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.persistence.PersistenceManager", MasterAccount.class, getClass().getClassLoader());
  }

  @Override
  public void inject() {
    // The value is assigned to the class, not to an instance, so one value serves every
    // MasterAccount.
    MasterAccount._persistenceManager = _persistenceManager.get();
  }

}

/*
 * Fills Article's static persistence manager from the object graph: attach resolves the binding
 * and inject assigns it. inject has to run before Article.getDao is first called, because getDao
 * builds its DAO from that field.
 */
package com.cynovia.sitibv.dpp.russianews.model;

import com.cynovia.sitibv.dpp.russianews.persistence.PersistenceManager;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

public final class Article$$StaticInjection extends StaticInjection {
  private Binding<PersistenceManager> _persistenceManager;

  @Override
  public void attach(Linker linker) {
    _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.persistence.PersistenceManager", Article.class, getClass().getClassLoader());
  }

  @Override
  public void inject() {
    Article._persistenceManager = _persistenceManager.get();
  }
}

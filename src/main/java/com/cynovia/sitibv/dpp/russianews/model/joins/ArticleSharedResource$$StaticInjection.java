/*
 * Fills the static ArticleSharedResource._persistenceManager from the Dagger graph. attach must
 * resolve the binding before inject runs. getDao() reads this field, so it needs inject() to have
 * run first.
 */
package com.cynovia.sitibv.dpp.russianews.model.joins;

import com.cynovia.sitibv.dpp.russianews.persistence.PersistenceManager;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

public final class ArticleSharedResource$$StaticInjection extends StaticInjection {
  private Binding<PersistenceManager> _persistenceManager;

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.persistence.PersistenceManager", ArticleSharedResource.class, getClass().getClassLoader());
  }

  @Override
  public void inject() {
    ArticleSharedResource._persistenceManager = _persistenceManager.get();
  }
}

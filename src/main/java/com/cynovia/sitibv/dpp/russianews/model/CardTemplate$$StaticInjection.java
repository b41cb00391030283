/*
 * Sets CardTemplate's static _persistenceManager from the object graph. The attach method looks up
 * the PersistenceManager binding, and inject, which needs attach to have run first, stores its
 * value.
 */
package com.cynovia.sitibv.dpp.russianews.model;

import com.cynovia.sitibv.dpp.russianews.persistence.PersistenceManager;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

/**
 * A {@code dagger.internal.StaticInjection} implementation for {@link com.cynovia.sitibv.dpp.russianews.model.CardTemplate}.
 *
 */
public final class CardTemplate$$StaticInjection extends StaticInjection {
  private Binding<PersistenceManager> _persistenceManager;

  @Override
  public void attach(Linker linker) {
    _persistenceManager = (Binding<PersistenceManager>)linker.requestBinding("com.cynovia.sitibv.dpp.russianews.persistence.PersistenceManager", com.cynovia.sitibv.dpp.russianews.model.CardTemplate.class, getClass().getClassLoader());
  }

  @Override
  public void inject() {
    // All CardTemplate instances share this static field, and CardTemplate.getDao needs it set
    // before its first call.
    com.cynovia.sitibv.dpp.russianews.model.CardTemplate._persistenceManager = _persistenceManager.get();
  }
}

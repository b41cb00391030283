package com.cynovia.sitibv.dpp.russianews.operation;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A binding for {@code PersistenceUtils}'s constructor
 * @generated
 */
public final class PersistenceUtils$$InjectAdapter extends Binding<PersistenceUtils> implements Provider<PersistenceUtils> {
  
  public PersistenceUtils$$InjectAdapter() {
    super("com.cynovia.sitibv.dpp.russianews.operation.PersistenceUtils", "members/com.cynovia.sitibv.dpp.russianews.operation.PersistenceUtils", true, PersistenceUtils.class);
  }
  
  public PersistenceUtils get() {
    PersistenceUtils result = new PersistenceUtils();
    return result;
  }
}

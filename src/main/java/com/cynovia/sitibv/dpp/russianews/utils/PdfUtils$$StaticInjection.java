/*
 * Fills the static PdfUtils._preferencesService from the object graph: attach resolves the
 * PreferencesService binding by key, then inject stores its instance in the field, which stays
 * null until inject runs.
 */
package com.cynovia.sitibv.dpp.russianews.utils;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

public final class PdfUtils$$StaticInjection extends StaticInjection {
  private Binding<PreferencesService> _preferencesService;

  @Override
  public void attach(Linker linker) {
    _preferencesService = (Binding<PreferencesService>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.PreferencesService", PdfUtils.class, getClass().getClassLoader());
  }

  @Override
  public void inject() {
    PdfUtils._preferencesService = _preferencesService.get();
  }
}

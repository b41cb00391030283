/*
 * Fills UriUtils's two static collaborators from Dagger's graph in two steps. attach asks the
 * linker for bindings of ExternalIntentHandler and SharedResourceUtils. inject then copies each
 * binding's current value into the matching static field. attach must run before inject, since
 * inject dereferences the bindings that attach stored.
 */
package com.cynovia.sitibv.dpp.russianews.utils;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

/**
 * A {@link StaticInjection} that injects the static injectable
 * fields of {@code UriUtils.class}.
 */
public final class UriUtils$$StaticInjection extends StaticInjection {
  private Binding<ExternalIntentHandler> _externalIntentHandler;
  private Binding<SharedResourceUtils> _sharedResourceUtils;

  public UriUtils$$StaticInjection() {
  }

  @Override
  public void attach(Linker linker) {
    _externalIntentHandler = (Binding<ExternalIntentHandler>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.ExternalIntentHandler", UriUtils.class, getClass().getClassLoader());
    _sharedResourceUtils = (Binding<SharedResourceUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.SharedResourceUtils", UriUtils.class, getClass().getClassLoader());
  }

  @Override
  public void inject() {
    UriUtils._externalIntentHandler = _externalIntentHandler.get();
    UriUtils._sharedResourceUtils = _sharedResourceUtils.get();
  }
}

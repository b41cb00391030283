/*
 * Dagger members injector for AbstractEntityViewController. attach resolves the
 * AuthenticationModel binding through the linker, getDependencies reports it as a
 * members-injection dependency, and injectMembers writes its value into the controller's
 * package-visible field. attach must run before injectMembers, because the binding is null until
 * then.
 */
package com.cynovia.sitibv.dpp.russianews.collectionview.controller;

import com.cynovia.sitibv.dpp.russianews.auth.AuthenticationModel;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class AbstractEntityViewController$$InjectAdapter extends Binding<AbstractEntityViewController> implements MembersInjector<AbstractEntityViewController> {
  private Binding<AuthenticationModel> _authenticationModel;

  public AbstractEntityViewController$$InjectAdapter() {
    // No provide key is passed, only the members key, so this binding fills fields of existing
    // instances rather than constructing them.
    super(null, "members/com.cynovia.sitibv.dpp.russianews.collectionview.controller.AbstractEntityViewController", false, AbstractEntityViewController.class);
  }
  @Override
  public void attach(Linker linker) {
    _authenticationModel = (Binding<AuthenticationModel>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.auth.AuthenticationModel", AbstractEntityViewController.class, getClass().getClassLoader());
  }
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_authenticationModel);
  }
  @Override
  public void injectMembers(AbstractEntityViewController object) {
    object._authenticationModel = _authenticationModel.get();
  }
}

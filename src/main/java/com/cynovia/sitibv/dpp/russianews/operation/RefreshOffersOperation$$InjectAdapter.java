package com.cynovia.sitibv.dpp.russianews.operation;

import com.cynovia.sitibv.dpp.russianews.entitlement.EntitlementService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * This code is generated using dagger-compiler.  Please do not edit!
 */
public final class RefreshOffersOperation$$InjectAdapter extends Binding<RefreshOffersOperation> implements MembersInjector<RefreshOffersOperation> {
  private Binding<EntitlementService> _entitlementService;
  private Binding<Operation> supertype;

  public RefreshOffersOperation$$InjectAdapter() {
    super(null, "members/com.cynovia.sitibv.dpp.russianews.operation.RefreshOffersOperation", false, RefreshOffersOperation.class);
  }

  @Override
  public void attach(Linker linker) {
    _entitlementService = (Binding<EntitlementService>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.entitlement.EntitlementService", RefreshOffersOperation.class, getClass().getClassLoader());
    supertype = (Binding<Operation>) linker.requestBinding("members/com.cynovia.sitibv.dpp.russianews.operation.Operation", RefreshOffersOperation.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_entitlementService);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(RefreshOffersOperation object) {
    object._entitlementService = _entitlementService.get();
    supertype.injectMembers(object);
  }
}

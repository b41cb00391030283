package com.cynovia.sitibv.dpp.russianews.operation;

import com.cynovia.sitibv.dpp.russianews.entitlement.EntitlementService;
import com.cynovia.sitibv.dpp.russianews.purchasing.PurchasingService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for members of {@code PurchaseOperation}. Note that this does not
 * provide constructor bindings.
 * @generated
 */
public final class PurchaseOperation$$InjectAdapter extends Binding<PurchaseOperation> implements MembersInjector<PurchaseOperation> {
  private Binding<PurchasingService> _purchasingService;
  private Binding<EntitlementService> _entitlementService;
  private Binding<Operation> supertype;
  
  public PurchaseOperation$$InjectAdapter() {
    super(null, "members/com.cynovia.sitibv.dpp.russianews.operation.PurchaseOperation", false, PurchaseOperation.class);
  }
  
  /**
   * Requests the bindings for the injected members and for the
   * members of the supertype.
   */
  public void attach(Linker linker) {
    _purchasingService = (Binding<PurchasingService>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.purchasing.PurchasingService", PurchaseOperation.class, getClass().getClassLoader());
    _entitlementService = (Binding<EntitlementService>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.entitlement.EntitlementService", PurchaseOperation.class, getClass().getClassLoader());
    supertype = (Binding<Operation>) linker.requestBinding("members/com.cynovia.sitibv.dpp.russianews.operation.Operation", PurchaseOperation.class, getClass().getClassLoader(), false, true);
  }
  
  /**
   * Adds the member bindings to the members injection dependencies.
   * No constructor dependencies are provided here.
   */
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_purchasingService);
    injectMembersBindings.add(_entitlementService);
    injectMembersBindings.add(supertype);
  }
  
  public void injectMembers(PurchaseOperation object) {
    object._purchasingService = _purchasingService.get();
    object._entitlementService = _entitlementService.get();
    supertype.injectMembers(object);
  }
}

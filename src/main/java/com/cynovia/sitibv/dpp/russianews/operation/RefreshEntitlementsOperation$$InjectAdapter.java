package com.cynovia.sitibv.dpp.russianews.operation;

import com.cynovia.sitibv.dpp.russianews.entitlement.EntitlementService;
import com.cynovia.sitibv.dpp.russianews.logging.LoggingService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for members of {@code RefreshEntitlementsOperation}. Note that this does not
 * provide constructor bindings.
 * @generated
 */
public final class RefreshEntitlementsOperation$$InjectAdapter extends Binding<RefreshEntitlementsOperation> implements MembersInjector<RefreshEntitlementsOperation> {
  private Binding<EntitlementService> _entitlementService;
  private Binding<LoggingService> _loggingService;
  private Binding<Operation> supertype;
  
  public RefreshEntitlementsOperation$$InjectAdapter() {
    super(null, "members/com.cynovia.sitibv.dpp.russianews.operation.RefreshEntitlementsOperation", false, RefreshEntitlementsOperation.class);
  }
  
  /**
   * Requests the bindings for the injected members and for the
   * members of the supertype.
   */
  public void attach(Linker linker) {
    _entitlementService = (Binding<EntitlementService>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.entitlement.EntitlementService", RefreshEntitlementsOperation.class, getClass().getClassLoader());
    _loggingService = (Binding<LoggingService>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.logging.LoggingService", RefreshEntitlementsOperation.class, getClass().getClassLoader());
    supertype = (Binding<Operation>) linker.requestBinding("members/com.cynovia.sitibv.dpp.russianews.operation.Operation", RefreshEntitlementsOperation.class, getClass().getClassLoader(), false, true);
  }
  
  /**
   * Adds the member bindings to the members injection dependencies.
   * No constructor dependencies are provided here.
   */
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_entitlementService);
    injectMembersBindings.add(_loggingService);
    injectMembersBindings.add(supertype);
  }
  
  public void injectMembers(RefreshEntitlementsOperation object) {
    object._entitlementService = _entitlementService.get();
    object._loggingService = _loggingService.get();
    supertype.injectMembers(object);
  }
}

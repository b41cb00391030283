package com.cynovia.sitibv.dpp.russianews.operation.update;

import com.cynovia.sitibv.dpp.russianews.entitlement.EntitlementService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<CollectionVisibilityCheckOperation>} implementation which satisfies
 * dependencies of instances of both the type and any supertypes.
 */
public final class CollectionVisibilityCheckOperation$$InjectAdapter extends Binding<CollectionVisibilityCheckOperation>
  implements MembersInjector<CollectionVisibilityCheckOperation> {
  /**
   * Source of the EntitlementService assigned to the operation's _entitlementService field.
   */
  private Binding<EntitlementService> _entitlementService;
  private Binding<EntityUpdateCheckOperation> supertype;

  public CollectionVisibilityCheckOperation$$InjectAdapter() {
    // The null provide key marks this as a members-only binding. The operation takes a constructor
    // argument, so it is created by hand and then injected.
    super(null, "members/com.cynovia.sitibv.dpp.russianews.operation.update.CollectionVisibilityCheckOperation", false, CollectionVisibilityCheckOperation.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void attach(Linker linker) {
    _entitlementService = (Binding<EntitlementService>)linker.requestBinding("com.cynovia.sitibv.dpp.russianews.entitlement.EntitlementService", CollectionVisibilityCheckOperation.class, getClass().getClassLoader());
    // Requested under the members key of EntityUpdateCheckOperation, so that its fields are
    // injected through that class's adapter.
    supertype = (Binding<EntityUpdateCheckOperation>)linker.requestBinding("members/com.cynovia.sitibv.dpp.russianews.operation.update.EntityUpdateCheckOperation", CollectionVisibilityCheckOperation.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally obtain dependencies for an injectable type.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_entitlementService);
    // Only members bindings are listed because nothing is constructed through this adapter.
    injectMembersBindings.add(supertype);
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance and all
   * dependencies.
   */
  @Override
  public void injectMembers(CollectionVisibilityCheckOperation object) {
    object._entitlementService = _entitlementService.get();
    // Skipping this call would leave the inherited _entityFactory, _httpUtils and _settingsService
    // null.
    supertype.injectMembers(object);
  }
}

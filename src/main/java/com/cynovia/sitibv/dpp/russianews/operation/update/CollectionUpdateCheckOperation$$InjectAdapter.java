package com.cynovia.sitibv.dpp.russianews.operation.update;

import com.cynovia.sitibv.dpp.russianews.operation.helpers.CollectionDependencyHelper;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<CollectionUpdateCheckOperation>} implementation which satisfies
 * dependencies of instances of both the type and any supertypes.
 */
public final class CollectionUpdateCheckOperation$$InjectAdapter extends Binding<CollectionUpdateCheckOperation>
  implements MembersInjector<CollectionUpdateCheckOperation> {
  /**
   * Source of the CollectionDependencyHelper assigned to the operation's _helper field.
   */
  private Binding<CollectionDependencyHelper> _helper;
  private Binding<EntityUpdateCheckOperation> supertype;

  public CollectionUpdateCheckOperation$$InjectAdapter() {
    // The null provide key means this binding only injects members and never constructs the
    // operation. Instances are built by hand with constructor arguments and injected afterwards.
    super(null, "members/com.cynovia.sitibv.dpp.russianews.operation.update.CollectionUpdateCheckOperation", false, CollectionUpdateCheckOperation.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void attach(Linker linker) {
    _helper = (Binding<CollectionDependencyHelper>)linker.requestBinding("com.cynovia.sitibv.dpp.russianews.operation.helpers.CollectionDependencyHelper", CollectionUpdateCheckOperation.class, getClass().getClassLoader());
    // The supertype is requested under its members key, so that the base class's fields are
    // resolved through its own adapter.
    supertype = (Binding<EntityUpdateCheckOperation>)linker.requestBinding("members/com.cynovia.sitibv.dpp.russianews.operation.update.EntityUpdateCheckOperation", CollectionUpdateCheckOperation.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally obtain dependencies for an injectable type.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both bindings go into the members set and none into the provision set, since only field
    // injection happens here.
    injectMembersBindings.add(_helper);
    injectMembersBindings.add(supertype);
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance and all
   * dependencies.
   */
  @Override
  public void injectMembers(CollectionUpdateCheckOperation object) {
    object._helper = _helper.get();
    // Without this call the inherited fields stay null, and doWork fails on _entityFactory.
    supertype.injectMembers(object);
  }
}

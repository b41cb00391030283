/*
 * Fills the @Inject field of a CollectionRefreshOperation through Dagger's Binding and
 * MembersInjector contracts. attach looks up the helper binding and the members binding for
 * EntityRefreshOperation, getDependencies reports both, and injectMembers sets the helper and then
 * hands the same object to the parent's injector. attach must run before injectMembers, because
 * the binding fields stay null until then.
 */
package com.cynovia.sitibv.dpp.russianews.operation.refresh;

import com.cynovia.sitibv.dpp.russianews.operation.helpers.CollectionDependencyHelper;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class CollectionRefreshOperation$$InjectAdapter extends Binding<CollectionRefreshOperation> implements MembersInjector<CollectionRefreshOperation> {
  private Binding<CollectionDependencyHelper> _helper;
  private Binding<EntityRefreshOperation> supertype;

  public CollectionRefreshOperation$$InjectAdapter() {
    // Only a members key is given, so this binding fills the fields of an operation that was built
    // elsewhere.
    super(null, "members/com.cynovia.sitibv.dpp.russianews.operation.refresh.CollectionRefreshOperation", false, CollectionRefreshOperation.class);
  }
  @Override public void attach(Linker linker) {
    _helper = (Binding<CollectionDependencyHelper>)linker.requestBinding("com.cynovia.sitibv.dpp.russianews.operation.helpers.CollectionDependencyHelper", CollectionRefreshOperation.class, getClass().getClassLoader());
    supertype = (Binding<EntityRefreshOperation>)linker.requestBinding("members/com.cynovia.sitibv.dpp.russianews.operation.refresh.EntityRefreshOperation", CollectionRefreshOperation.class, getClass().getClassLoader(), false, true);
  }
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_helper);
    injectMembersBindings.add(supertype);
  }
  @Override public void injectMembers(CollectionRefreshOperation object) {
    object._helper = _helper.get();
    supertype.injectMembers(object);
  }
}

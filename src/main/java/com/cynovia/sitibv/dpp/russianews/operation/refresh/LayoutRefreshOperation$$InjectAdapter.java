/*
 * Fills the two @Inject fields that LayoutRefreshOperation declares, an EntityFactory and a
 * BackgroundExecutor. It then passes the object to the EntityRefreshOperation members injector,
 * which fills the inherited fields and in turn hands off to Operation. attach must run first to
 * resolve the bindings, and getDependencies reports all three so the graph links them.
 */
package com.cynovia.sitibv.dpp.russianews.operation.refresh;

import com.cynovia.sitibv.dpp.russianews.model.factory.EntityFactory;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class LayoutRefreshOperation$$InjectAdapter extends Binding<LayoutRefreshOperation> implements MembersInjector<LayoutRefreshOperation> {
  private Binding<EntityFactory> _entityFactory;
  private Binding<BackgroundExecutor> _executor;
  private Binding<EntityRefreshOperation> supertype;

  public LayoutRefreshOperation$$InjectAdapter() {
    // Keyed for members injection only; the operation itself is built with new from a Layout.
    super(null, "members/com.cynovia.sitibv.dpp.russianews.operation.refresh.LayoutRefreshOperation", false, LayoutRefreshOperation.class);
  }
  @Override public void attach(Linker linker) {
    _entityFactory = (Binding<EntityFactory>)linker.requestBinding("com.cynovia.sitibv.dpp.russianews.model.factory.EntityFactory", LayoutRefreshOperation.class, getClass().getClassLoader());
    _executor = (Binding<BackgroundExecutor>)linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor", LayoutRefreshOperation.class, getClass().getClassLoader());
    supertype = (Binding<EntityRefreshOperation>)linker.requestBinding("members/com.cynovia.sitibv.dpp.russianews.operation.refresh.EntityRefreshOperation", LayoutRefreshOperation.class, getClass().getClassLoader(), false, true);
  }
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_entityFactory);
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(supertype);
  }
  @Override public void injectMembers(LayoutRefreshOperation object) {
    // Sets the subclass's own _entityFactory. The parent adapter separately sets the
    // _entityFactory field declared in EntityRefreshOperation, so both end up filled.
    object._entityFactory = _entityFactory.get();
    object._executor = _executor.get();
    supertype.injectMembers(object);
  }
}

/*
 * Dagger binding that builds PeekabooManager by passing the graph's Context and PreferencesService
 * to its constructor. attach resolves both bindings, and get calls them in constructor order.
 */
package com.cynovia.sitibv.dpp.russianews.placeholder.peekaboo;

import android.content.Context;

import com.cynovia.sitibv.dpp.russianews.utils.PreferencesService;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger binding that creates the singleton PeekabooManager through its injected constructor.
 */
public final class PeekabooManager$$InjectAdapter extends Binding<PeekabooManager>
    implements
        Provider<PeekabooManager> {

  private Binding<Context> context;
  private Binding<PreferencesService> preferencesService;

  public PeekabooManager$$InjectAdapter() {
      // The true flag makes the graph keep and reuse one instance, matching the class's
      // @Singleton.
      super("com.cynovia.sitibv.dpp.russianews.placeholder.peekaboo.PeekabooManager", "members/com.cynovia.sitibv.dpp.russianews.placeholder.peekaboo.PeekabooManager", true, PeekabooManager.class);
    }

  @Override
  public void attach(Linker linker) {
    context = (Binding<Context>) linker.requestBinding("android.content.Context", PeekabooManager.class, getClass().getClassLoader());
    preferencesService = (Binding<PreferencesService>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.PreferencesService", PeekabooManager.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both are listed as get-time dependencies because they are constructor arguments, not
    // injected fields.
    getBindings.add(context);
    getBindings.add(preferencesService);
  }

  @Override
  public PeekabooManager get() {
    PeekabooManager result = new PeekabooManager(context.get(), preferencesService.get());
    return result;
  }

}

/*
 * Supplies MasterAccount instances to the injector and fills in their instance members. attach
 * resolves the BackgroundExecutor binding, and getDependencies reports that binding as a
 * member-injection dependency. get builds an instance with the no-argument constructor and then
 * runs injectMembers on it. attach must therefore run before get or injectMembers.
 */
package com.cynovia.sitibv.dpp.russianews.model.preflight;

import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for members of com.cynovia.sitibv.dpp.russianews.model.preflight.MasterAccount
 * Injecting class: com.cynovia.sitibv.dpp.russianews.model.preflight.MasterAccount
 * Members: com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor _executor
 */
public final class MasterAccount$$InjectAdapter extends Binding<MasterAccount> implements MembersInjector<MasterAccount>, Provider<MasterAccount> {
  private Binding<BackgroundExecutor> _executor;

  public MasterAccount$$InjectAdapter() {
    // The provide key is non-null, so this binding can hand out MasterAccount itself; the false
    // flag means get returns a new instance on each call.
    super("com.cynovia.sitibv.dpp.russianews.model.preflight.MasterAccount", "members/com.cynovia.sitibv.dpp.russianews.model.preflight.MasterAccount", false, MasterAccount.class);
  }

  @Override
  public void attach(Linker linker) {
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor", MasterAccount.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_executor);
  }

  @Override
  public MasterAccount get() {
    MasterAccount result = new MasterAccount();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(MasterAccount object) {
    object._executor = _executor.get();
  }

}

package com.cynovia.sitibv.dpp.russianews.operation;

import com.cynovia.sitibv.dpp.russianews.auth.AuthenticationProvider;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * This code is generated using dagger-compiler.  Please do not edit!
 */
public final class SignInOperation$$InjectAdapter extends Binding<SignInOperation> implements MembersInjector<SignInOperation> {
  private Binding<AuthenticationProvider> _authenticationProvider;
  private Binding<Operation> supertype;

  public SignInOperation$$InjectAdapter() {
    super(null, "members/com.cynovia.sitibv.dpp.russianews.operation.SignInOperation", false, SignInOperation.class);
  }

  @Override
  public void attach(Linker linker) {
    _authenticationProvider = (Binding<AuthenticationProvider>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.auth.AuthenticationProvider", SignInOperation.class, getClass().getClassLoader());
    supertype = (Binding<Operation>) linker.requestBinding("members/com.cynovia.sitibv.dpp.russianews.operation.Operation", SignInOperation.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_authenticationProvider);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(SignInOperation object) {
    object._authenticationProvider = _authenticationProvider.get();
    supertype.injectMembers(object);
  }
}

package com.cynovia.sitibv.dpp.russianews.operation;

import com.cynovia.sitibv.dpp.russianews.auth.AuthenticationProvider;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * This code is generated using dagger-compiler.  Please do not edit!
 */
public final class SignOutOperation$$InjectAdapter extends Binding<SignOutOperation> implements MembersInjector<SignOutOperation>, Provider<SignOutOperation> {
  private Binding<AuthenticationProvider> _authenticationProvider;
  private Binding<Operation> supertype;

  public SignOutOperation$$InjectAdapter() {
    super("com.cynovia.sitibv.dpp.russianews.operation.SignOutOperation", "members/com.cynovia.sitibv.dpp.russianews.operation.SignOutOperation", false, SignOutOperation.class);
  }

  @Override
  public void attach(Linker linker) {
    _authenticationProvider = (Binding<AuthenticationProvider>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.auth.AuthenticationProvider", SignOutOperation.class, getClass().getClassLoader());
    supertype = (Binding<Operation>) linker.requestBinding("members/com.cynovia.sitibv.dpp.russianews.operation.Operation", SignOutOperation.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_authenticationProvider);
    injectMembersBindings.add(supertype);
  }

  @Override
  public SignOutOperation get() {
    SignOutOperation result = new SignOutOperation();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(SignOutOperation object) {
    object._authenticationProvider = _authenticationProvider.get();
    supertype.injectMembers(object);
  }
}

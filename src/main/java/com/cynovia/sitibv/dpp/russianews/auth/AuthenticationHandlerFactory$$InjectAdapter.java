/*
 * Dagger binding that supplies the AuthenticationHandlerFactory singleton by building it with the
 * no-argument constructor and then injecting its ObjectGraph field. attach must run before get or
 * injectMembers so that the ObjectGraph binding is resolved. Because the constructor takes no
 * arguments, that binding is reported only as a members-injection dependency.
 */
package com.cynovia.sitibv.dpp.russianews.auth;

import dagger.MembersInjector;
import dagger.ObjectGraph;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binder} of {@code Singleton}-annotated &#64;{@code Inject}-marked classes.
 */
public final class AuthenticationHandlerFactory$$InjectAdapter extends Binding<AuthenticationHandlerFactory> implements MembersInjector<AuthenticationHandlerFactory>, Provider<AuthenticationHandlerFactory> {
  private Binding<ObjectGraph> _applicationGraph;

  public AuthenticationHandlerFactory$$InjectAdapter() {
    super("com.cynovia.sitibv.dpp.russianews.auth.AuthenticationHandlerFactory", "members/com.cynovia.sitibv.dpp.russianews.auth.AuthenticationHandlerFactory", true, AuthenticationHandlerFactory.class);
  }

  @Override public void attach(Linker linker) {
    _applicationGraph = (Binding<ObjectGraph>) linker.requestBinding("dagger.ObjectGraph", AuthenticationHandlerFactory.class, getClass().getClassLoader());
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_applicationGraph);
  }

  @Override public AuthenticationHandlerFactory get() {
    AuthenticationHandlerFactory result = new AuthenticationHandlerFactory();
    // Injection follows construction here, so the returned factory already holds the graph it
    // needs to inject handlers.
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(AuthenticationHandlerFactory object) {
    object._applicationGraph = _applicationGraph.get();
  }
}

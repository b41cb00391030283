/*
 * Dagger binding that builds the NetworkUtils instance: attach looks up the SignalFactory and
 * Application bindings by key, getDependencies reports both so the graph can validate them, and
 * get passes their values to the constructor. attach must run before get, because both binding
 * fields are null until then.
 */
package com.cynovia.sitibv.dpp.russianews.utils;

import android.app.Application;

import com.cynovia.sitibv.dpp.russianews.signal.SignalFactory;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class NetworkUtils$$InjectAdapter extends Binding<NetworkUtils> implements Provider<NetworkUtils> {
  private Binding<SignalFactory> signalFactory;
  private Binding<Application> app;

  public NetworkUtils$$InjectAdapter() {
    // The true flag matches @Singleton on NetworkUtils, so one instance is kept.
    super("com.cynovia.sitibv.dpp.russianews.utils.NetworkUtils", "members/com.cynovia.sitibv.dpp.russianews.utils.NetworkUtils", true, NetworkUtils.class);
  }

  @Override
  public void attach(Linker linker) {
    signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.signal.SignalFactory", NetworkUtils.class, getClass().getClassLoader());
    app = (Binding<Application>) linker.requestBinding("android.app.Application", NetworkUtils.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(signalFactory);
    getBindings.add(app);
  }

  @Override
  public NetworkUtils get() {
    NetworkUtils result = new NetworkUtils(signalFactory.get(), app.get());
    return result;
  }

}

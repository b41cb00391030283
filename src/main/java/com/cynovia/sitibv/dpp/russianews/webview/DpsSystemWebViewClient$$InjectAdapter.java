/*
 * Injects the fields of DpsSystemWebViewClient for the Dagger 1 object graph. attach must run
 * first: it asks the Linker for one binding per injected field, plus a members binding for the
 * Cordova superclass. Only after that can getDependencies report the bindings and injectMembers
 * fill the fields. injectMembers writes this class's six fields from their bindings, then hands
 * the same object to the superclass binding, so SystemWebViewClient's own injected members are set
 * last.
 */
package com.cynovia.sitibv.dpp.russianews.webview;

import com.cynovia.sitibv.dpp.russianews.utils.DeviceUtils;
import com.cynovia.sitibv.dpp.russianews.utils.ExtensibilityUtils;
import com.cynovia.sitibv.dpp.russianews.utils.NetworkUtils;
import com.cynovia.sitibv.dpp.russianews.utils.SharedResourceUtils;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import org.apache.cordova.engine.SystemWebViewClient;

/**
 * A binding for members of com.cynovia.sitibv.dpp.russianews.webview.DpsSystemWebViewClient.
 */
public final class DpsSystemWebViewClient$$InjectAdapter extends Binding<DpsSystemWebViewClient>
    implements MembersInjector<DpsSystemWebViewClient> {

  /**
   * Each of these fields stays null until attach fills it, so calling injectMembers before attach
   * fails on the first get().
   */
  private Binding<NetworkUtils> _networkUtils;
  private Binding<SharedResourceUtils> _sharedResourceUtils;
  private Binding<DpsPluginJSInterceptor> _dpsPluginJSInterceptor;
  private Binding<ExtensibilityUtils> _extensibilityUtils;
  private Binding<ThreadUtils> _threadUtils;
  private Binding<DeviceUtils> _deviceUtils;
  private Binding<SystemWebViewClient> supertype;

  public DpsSystemWebViewClient$$InjectAdapter() {
    // The null provide key and the members/ key make this binding inject members of an object that
    // already exists; it cannot construct one. false marks it as not a singleton, and the class is
    // recorded as the requester.
    super(null, "members/com.cynovia.sitibv.dpp.russianews.webview.DpsSystemWebViewClient", false, DpsSystemWebViewClient.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.NetworkUtils", DpsSystemWebViewClient.class, getClass().getClassLoader());
    _sharedResourceUtils = (Binding<SharedResourceUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.SharedResourceUtils", DpsSystemWebViewClient.class, getClass().getClassLoader());
    _dpsPluginJSInterceptor = (Binding<DpsPluginJSInterceptor>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.webview.DpsPluginJSInterceptor", DpsSystemWebViewClient.class, getClass().getClassLoader());
    _extensibilityUtils = (Binding<ExtensibilityUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.ExtensibilityUtils", DpsSystemWebViewClient.class, getClass().getClassLoader());
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils", DpsSystemWebViewClient.class, getClass().getClassLoader());
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.DeviceUtils", DpsSystemWebViewClient.class, getClass().getClassLoader());
    // The superclass is requested by its members key, so its binding injects into this
    // already-built object rather than providing a new SystemWebViewClient.
    supertype = (Binding<SystemWebViewClient>) linker.requestBinding("members/org.apache.cordova.engine.SystemWebViewClient", DpsSystemWebViewClient.class, getClass().getClassLoader(), false, true);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All seven bindings go into the members-injection set and none into the get set, because this
    // binding never provides an instance itself; it only needs them linked before injectMembers
    // runs.
    injectMembersBindings.add(_networkUtils);
    injectMembersBindings.add(_sharedResourceUtils);
    injectMembersBindings.add(_dpsPluginJSInterceptor);
    injectMembersBindings.add(_extensibilityUtils);
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(_deviceUtils);
    injectMembersBindings.add(supertype);
  }

  @Override public void injectMembers(DpsSystemWebViewClient object) {
    // Each get() asks the linked binding for a value on every injection, so whether instances are
    // shared between clients depends on how those bindings are scoped.
    object._networkUtils = _networkUtils.get();
    object._sharedResourceUtils = _sharedResourceUtils.get();
    object._dpsPluginJSInterceptor = _dpsPluginJSInterceptor.get();
    object._extensibilityUtils = _extensibilityUtils.get();
    object._threadUtils = _threadUtils.get();
    object._deviceUtils = _deviceUtils.get();
    // Without this call, any injected members declared on SystemWebViewClient would stay unset.
    supertype.injectMembers(object);
  }

}

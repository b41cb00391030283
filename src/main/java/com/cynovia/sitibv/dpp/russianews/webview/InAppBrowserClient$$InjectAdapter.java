package com.cynovia.sitibv.dpp.russianews.webview;

import com.cynovia.sitibv.dpp.russianews.utils.NetworkUtils;
import com.cynovia.sitibv.dpp.russianews.utils.SharedResourceUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding is a solid value that will be used to inject members of a `InAppBrowserClient`.  Injecting
 * is performed in two steps. First, a `InAppBrowserClient` instance is constructed, and its
 * non-injected constructor method is called. Next, its members are injected.
 *
 * This class is instantiated by Dagger, not used directly by your code.
 */
public final class InAppBrowserClient$$InjectAdapter extends Binding<InAppBrowserClient> implements MembersInjector<InAppBrowserClient> {
  private Binding<NetworkUtils> _networkUtils;
  private Binding<SharedResourceUtils> _sharedResourceUtils;

  /**
   * The null provide key makes this a members-only binding; the false argument marks it as not a
   * singleton.
   */
  public InAppBrowserClient$$InjectAdapter() {
    super(null, "members/com.cynovia.sitibv.dpp.russianews.webview.InAppBrowserClient", false, InAppBrowserClient.class);
  }
  @Override
  public void attach(Linker linker) {
    // Bindings are resolved by fully qualified class name, with the requesting class passed for
    // error reporting.
    _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.NetworkUtils", InAppBrowserClient.class, getClass().getClassLoader());
    _sharedResourceUtils = (Binding<SharedResourceUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.SharedResourceUtils", InAppBrowserClient.class, getClass().getClassLoader());
  }
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both are members-injection dependencies; getBindings stays empty because nothing is
    // constructor-injected.
    injectMembersBindings.add(_networkUtils);
    injectMembersBindings.add(_sharedResourceUtils);
  }
  @Override
  public void injectMembers(InAppBrowserClient object) {
    // Fields are assigned directly, so they must remain package-private in this package.
    object._networkUtils = _networkUtils.get();
    object._sharedResourceUtils = _sharedResourceUtils.get();
  }
}

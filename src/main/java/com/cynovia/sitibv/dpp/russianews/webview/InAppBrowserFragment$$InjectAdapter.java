package com.cynovia.sitibv.dpp.russianews.webview;

import com.cynovia.sitibv.dpp.russianews.utils.ExternalIntentHandler;
import com.cynovia.sitibv.dpp.russianews.web.WebViewUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding is a solid value that will be used to inject members of a `InAppBrowserFragment`.  Injecting
 * is performed in two steps. First, a `InAppBrowserFragment` instance is constructed, and its
 * non-injected constructor method is called. Next, its members are injected.
 *
 * This class is instantiated by Dagger, not used directly by your code.
 */
public final class InAppBrowserFragment$$InjectAdapter extends Binding<InAppBrowserFragment> implements MembersInjector<InAppBrowserFragment>, Provider<InAppBrowserFragment> {
  private Binding<WebViewUtils> _webViewUtils;
  private Binding<ExternalIntentHandler> _externalIntentHandler;
  private Binding<WebViewClientFactory> _webViewClientFactory;

  public InAppBrowserFragment$$InjectAdapter() {
    // The non-null provide key lets this adapter also act as a Provider for the fragment. The
    // false argument marks it as not a singleton, so each get returns a new instance.
    super("com.cynovia.sitibv.dpp.russianews.webview.InAppBrowserFragment", "members/com.cynovia.sitibv.dpp.russianews.webview.InAppBrowserFragment", false, InAppBrowserFragment.class);
  }
  @Override
  public void attach(Linker linker) {
    // Each dependency is resolved by fully qualified class name, with the fragment passed as the
    // requester for error reporting.
    _webViewUtils = (Binding<WebViewUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.web.WebViewUtils", InAppBrowserFragment.class, getClass().getClassLoader());
    _externalIntentHandler = (Binding<ExternalIntentHandler>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.ExternalIntentHandler", InAppBrowserFragment.class, getClass().getClassLoader());
    _webViewClientFactory = (Binding<WebViewClientFactory>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.webview.WebViewClientFactory", InAppBrowserFragment.class, getClass().getClassLoader());
  }
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All three are members-injection dependencies; getBindings stays empty because the
    // constructor takes no injected arguments.
    injectMembersBindings.add(_webViewUtils);
    injectMembersBindings.add(_externalIntentHandler);
    injectMembersBindings.add(_webViewClientFactory);
  }
  @Override
  public InAppBrowserFragment get() {
    // get builds through the no-argument constructor and then injects members, so that constructor
    // must stay public.
    InAppBrowserFragment result = new InAppBrowserFragment();
    injectMembers(result);
    return result;
  }
  @Override
  public void injectMembers(InAppBrowserFragment object) {
    // Fields are assigned directly, so they must remain package-private in this package.
    object._webViewUtils = _webViewUtils.get();
    object._externalIntentHandler = _externalIntentHandler.get();
    object._webViewClientFactory = _webViewClientFactory.get();
  }
}

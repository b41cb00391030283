package com.cynovia.sitibv.dpp.russianews.webview;

import com.cynovia.sitibv.dpp.russianews.utils.ExternalIntentHandler;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding is a solid value that will be used to inject members of a `DpsWebViewJavascriptInterface`.  Injecting is
 * performed in two steps. First, a `DpsWebViewJavascriptInterface` instance is constructed, and its non-injected constructor
 * method is called. Next, its members are injected.
 *
 * This class is instantiated by Dagger, not used directly by your code.
 */
public final class DpsWebViewJavascriptInterface$$InjectAdapter extends Binding<DpsWebViewJavascriptInterface> implements MembersInjector<DpsWebViewJavascriptInterface> {
  private Binding<ExternalIntentHandler> _externalIntentHandler;
  private Binding<ThreadUtils> _threadUtils;

  /**
   * The null provide key makes this a members-only binding, so it never constructs instances. The
   * false argument marks it as not a singleton.
   */
  public DpsWebViewJavascriptInterface$$InjectAdapter() {
    super(null, "members/com.cynovia.sitibv.dpp.russianews.webview.DpsWebViewJavascriptInterface", false, DpsWebViewJavascriptInterface.class);
  }
  @Override
  public void attach(Linker linker) {
    // Bindings are looked up by fully qualified class name, and the requesting class is passed for
    // error reporting.
    _externalIntentHandler = (Binding<ExternalIntentHandler>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.ExternalIntentHandler", DpsWebViewJavascriptInterface.class, getClass().getClassLoader());
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils", DpsWebViewJavascriptInterface.class, getClass().getClassLoader());
  }
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both are members-injection dependencies; getBindings stays empty because nothing is
    // constructor-injected.
    injectMembersBindings.add(_externalIntentHandler);
    injectMembersBindings.add(_threadUtils);
  }
  @Override
  public void injectMembers(DpsWebViewJavascriptInterface object) {
    // This assigns the package-private fields directly, so they must stay non-private and in this
    // package.
    object._externalIntentHandler = _externalIntentHandler.get();
    object._threadUtils = _threadUtils.get();
  }
}

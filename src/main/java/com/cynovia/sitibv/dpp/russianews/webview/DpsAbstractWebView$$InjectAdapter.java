/*
 * Dagger members-injection binding for DpsAbstractWebView. attach() asks the Linker for the
 * bindings of the five injected types by key, getDependencies() reports them as members-injection
 * dependencies, and injectMembers() copies each binding's instance into the matching protected
 * field. attach() must run before injectMembers(), because the binding fields stay null until
 * then. The binding only fills fields of an object that already exists and never constructs one.
 */
package com.cynovia.sitibv.dpp.russianews.webview;

import com.cynovia.sitibv.dpp.russianews.signal.SignalFactory;
import com.cynovia.sitibv.dpp.russianews.utils.NetworkUtils;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding representing an object's fields. Dagger uses this to assign to a
 * class's @Inject fields without invoking a corresponding constructor.
 */
public final class DpsAbstractWebView$$InjectAdapter extends Binding<DpsAbstractWebView> implements MembersInjector<DpsAbstractWebView> {
  private Binding<SignalFactory> _signalFactory;
  private Binding<BackgroundExecutor> _backgroundExecutor;
  private Binding<NetworkUtils> _networkUtils;
  private Binding<ThreadUtils> _threadUtils;
  private Binding<DpsCordovaWebViewFactory> _dpsCordovaWebViewFactory;

  public DpsAbstractWebView$$InjectAdapter() {
    // No provide key is given, only the "members/" key for the class, and the binding is not a
    // singleton; the class is passed as the type that requires the binding.
    super(null, "members/com.cynovia.sitibv.dpp.russianews.webview.DpsAbstractWebView", false, DpsAbstractWebView.class);
  }

  @Override
  public void attach(Linker linker) {
    // Each key is a fully qualified class name, and the requiring class and this class's loader go
    // with every request.
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.signal.SignalFactory", DpsAbstractWebView.class, getClass().getClassLoader());
    _backgroundExecutor = (Binding<BackgroundExecutor>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor", DpsAbstractWebView.class, getClass().getClassLoader());
    _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.NetworkUtils", DpsAbstractWebView.class, getClass().getClassLoader());
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils", DpsAbstractWebView.class, getClass().getClassLoader());
    _dpsCordovaWebViewFactory = (Binding<DpsCordovaWebViewFactory>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.webview.DpsCordovaWebViewFactory", DpsAbstractWebView.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All five bindings go into the members-injection set and none into the get set, since this
    // binding provides no instance of its own.
    injectMembersBindings.add(_signalFactory);
    injectMembersBindings.add(_backgroundExecutor);
    injectMembersBindings.add(_networkUtils);
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(_dpsCordovaWebViewFactory);
  }

  @Override
  public void injectMembers(DpsAbstractWebView object) {
    // These assignments work because this class sits in the same package as the protected fields;
    // the field names here must match those in DpsAbstractWebView.
    object._signalFactory = _signalFactory.get();
    object._backgroundExecutor = _backgroundExecutor.get();
    object._networkUtils = _networkUtils.get();
    object._threadUtils = _threadUtils.get();
    object._dpsCordovaWebViewFactory = _dpsCordovaWebViewFactory.get();
  }
}

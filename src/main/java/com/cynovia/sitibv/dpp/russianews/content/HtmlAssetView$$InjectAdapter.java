/*
 * Injects the dependencies of an existing HtmlAssetView through Dagger's Linker; it is registered
 * only under a members key, so it fills in fields but never creates a view. attach must run first,
 * resolving three direct dependencies plus the members binding of DpsAbstractWebView.
 * getDependencies then reports those four bindings for graph checks, and injectMembers copies
 * their values into the view. If attach has not run, the binding fields are still null and
 * injectMembers cannot work.
 */
package com.cynovia.sitibv.dpp.russianews.content;

import com.cynovia.sitibv.dpp.russianews.content.delegates.ContentLifecycleDelegateFactory;
import com.cynovia.sitibv.dpp.russianews.utils.DeviceUtils;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils;
import com.cynovia.sitibv.dpp.russianews.webview.DpsAbstractWebView;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class HtmlAssetView$$InjectAdapter extends Binding<HtmlAssetView>
    implements MembersInjector<HtmlAssetView> {
  private Binding<ContentLifecycleDelegateFactory> _contentLifecycleDelegateFactory;
  private Binding<ThreadUtils> _threadUtils;
  private Binding<DeviceUtils> _deviceUtils;
  private Binding<DpsAbstractWebView> supertype;

  public HtmlAssetView$$InjectAdapter() {
    // The provide key is null, so nothing can ask this binding for a new instance. Only the
    // "members/" key resolves here, and the binding is not a singleton.
    super(null, "members/com.cynovia.sitibv.dpp.russianews.content.HtmlAssetView", false, HtmlAssetView.class);
  }

  @Override public void attach(Linker linker) {
    _contentLifecycleDelegateFactory = (Binding<ContentLifecycleDelegateFactory>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.content.delegates.ContentLifecycleDelegateFactory", HtmlAssetView.class, getClass().getClassLoader());
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils", HtmlAssetView.class, getClass().getClassLoader());
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.DeviceUtils", HtmlAssetView.class, getClass().getClassLoader());
    // Asks for the superclass's members binding rather than a provider, so the fields declared on
    // DpsAbstractWebView are injected by its own adapter.
    supertype = (Binding<DpsAbstractWebView>) linker.requestBinding("members/com.cynovia.sitibv.dpp.russianews.webview.DpsAbstractWebView", HtmlAssetView.class, getClass().getClassLoader(), false, true);
  }

  /**
   * All four bindings go into the members-injection set and none into the get set, because this
   * adapter never constructs anything.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_contentLifecycleDelegateFactory);
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(_deviceUtils);
    injectMembersBindings.add(supertype);
  }

  @Override public void injectMembers(HtmlAssetView object) {
    object._contentLifecycleDelegateFactory = _contentLifecycleDelegateFactory.get();
    object._threadUtils = _threadUtils.get();
    object._deviceUtils = _deviceUtils.get();
    // The view's own three fields are assigned first, and then the superclass adapter fills the
    // fields inherited from DpsAbstractWebView.
    supertype.injectMembers(object);
  }
}

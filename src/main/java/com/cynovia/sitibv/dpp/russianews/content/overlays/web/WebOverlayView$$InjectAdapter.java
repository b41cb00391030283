/*
 * Supplies Dagger member injection for WebOverlayView. attach asks the linker for the
 * delegate-factory binding and for the members-only binding of DpsAbstractWebView, and
 * getDependencies reports both as member-injection dependencies. injectMembers fills the factory
 * field and then lets the superclass binding inject its own members. attach must run before
 * injectMembers, because both bindings stay null until then.
 */
package com.cynovia.sitibv.dpp.russianews.content.overlays.web;

import com.cynovia.sitibv.dpp.russianews.content.delegates.ContentLifecycleDelegateFactory;
import com.cynovia.sitibv.dpp.russianews.webview.DpsAbstractWebView;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

@SuppressWarnings("unchecked")
public final class WebOverlayView$$InjectAdapter extends Binding<WebOverlayView> implements MembersInjector<WebOverlayView> {
    private Binding<DpsAbstractWebView> supertype;
    private Binding<ContentLifecycleDelegateFactory> _contentLifecycleDelegateFactory;

    public WebOverlayView$$InjectAdapter() {
      // A null provide key with a "members/" key means this binding only injects fields into an
      // existing WebOverlayView and never constructs one.
      super(null, "members/com.cynovia.sitibv.dpp.russianews.content.overlays.web.WebOverlayView", false, WebOverlayView.class);
    }
    
    @Override
    public void attach(Linker linker) {
      _contentLifecycleDelegateFactory = (Binding<ContentLifecycleDelegateFactory>)linker.requestBinding("com.cynovia.sitibv.dpp.russianews.content.delegates.ContentLifecycleDelegateFactory", WebOverlayView.class, getClass().getClassLoader());
      supertype = (Binding<DpsAbstractWebView>)linker.requestBinding("members/com.cynovia.sitibv.dpp.russianews.webview.DpsAbstractWebView", WebOverlayView.class, getClass().getClassLoader(), false, true);
    }
    
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      injectMembersBindings.add(_contentLifecycleDelegateFactory);
      injectMembersBindings.add(supertype);
    }
    
    @Override
    public void injectMembers(WebOverlayView object) {
      object._contentLifecycleDelegateFactory = _contentLifecycleDelegateFactory.get();
      // The subclass field is set first, then the superclass binding injects the members declared
      // on DpsAbstractWebView.
      supertype.injectMembers(object);
    }
}

/*
 * Dagger binding that fills JupiterHtmlContract's _threadUtils field. attach resolves the
 * ThreadUtils binding through the Linker, getDependencies lists it for members injection, and
 * injectMembers assigns its value, so attach must come before injectMembers.
 */
package com.cynovia.sitibv.dpp.russianews.webview;

import com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class JupiterHtmlContract$$InjectAdapter extends Binding<JupiterHtmlContract>
        implements MembersInjector<JupiterHtmlContract> {
    private Binding<ThreadUtils> _threadUtils;

    public JupiterHtmlContract$$InjectAdapter() {
        super(null, "members/com.cynovia.sitibv.dpp.russianews.webview.JupiterHtmlContract", false, JupiterHtmlContract.class);
    }    
    @Override
    public void attach(Linker linker) {
        _threadUtils = (Binding<ThreadUtils>)linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils", JupiterHtmlContract.class, getClass().getClassLoader());
    }    
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_threadUtils);
    }    
    @Override
    public void injectMembers(JupiterHtmlContract object) {
        // Overwrites the field on each call; the contract's constructor injects before it
        // registers the listeners that dereference _threadUtils.
        object._threadUtils = _threadUtils.get();
    }    
}

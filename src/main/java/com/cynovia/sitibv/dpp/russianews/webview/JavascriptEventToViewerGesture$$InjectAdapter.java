/*
 * Dagger binding that performs member injection for JavascriptEventToViewerGesture. attach asks
 * the Linker for the DpsGestureDetector binding, and getDependencies reports it as a
 * members-injection dependency. injectMembers then copies that binding's value into the target's
 * field, so attach must run first or the binding is still null.
 */
package com.cynovia.sitibv.dpp.russianews.webview;

import com.cynovia.sitibv.dpp.russianews.collectionview.gesture.DpsGestureDetector;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class JavascriptEventToViewerGesture$$InjectAdapter extends Binding<JavascriptEventToViewerGesture>
        implements MembersInjector<JavascriptEventToViewerGesture> {
    private Binding<DpsGestureDetector> _centralGestureDetector;

    public JavascriptEventToViewerGesture$$InjectAdapter() {
        // Only a members key is given, with no provide key, so this binding serves member
        // injection rather than creating instances; false marks it as not a singleton.
        super(null, "members/com.cynovia.sitibv.dpp.russianews.webview.JavascriptEventToViewerGesture", false, JavascriptEventToViewerGesture.class);
    }    
    @Override
    public void attach(Linker linker) {
        _centralGestureDetector = (Binding<DpsGestureDetector>)linker.requestBinding("com.cynovia.sitibv.dpp.russianews.collectionview.gesture.DpsGestureDetector", JavascriptEventToViewerGesture.class, getClass().getClassLoader());
    }    
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_centralGestureDetector);
    }    
    @Override
    public void injectMembers(JavascriptEventToViewerGesture object) {
        object._centralGestureDetector = _centralGestureDetector.get();
    }    
}

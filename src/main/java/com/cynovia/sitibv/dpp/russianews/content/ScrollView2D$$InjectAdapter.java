/*
 * Dagger members injector for ScrollView2D: attach resolves bindings for ThreadUtils,
 * DpsGestureDetector and ScrollerFactory, getDependencies reports all three as members-injection
 * dependencies, and injectMembers copies each binding's value into the matching view field. It
 * requests no supertype binding, so only these three fields are filled. attach must run before
 * injectMembers.
 */
package com.cynovia.sitibv.dpp.russianews.content;

import com.cynovia.sitibv.dpp.russianews.collectionview.gesture.DpsGestureDetector;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils;
import com.cynovia.sitibv.dpp.russianews.utils.factories.ScrollerFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * {@code javax.inject.Inject}-annotated members injector for {@link ScrollView2D}.
 */
public final class ScrollView2D$$InjectAdapter
        extends Binding<ScrollView2D>
        implements MembersInjector<ScrollView2D> {
    private Binding<ThreadUtils> _threadUtils;
    private Binding<DpsGestureDetector> _gestureDetector;
    private Binding<ScrollerFactory> _scrollerFactory;

    public ScrollView2D$$InjectAdapter() {
        // The null provide key means this adapter cannot construct a ScrollView2D; it only injects
        // an instance created elsewhere.
        super(null, "members/com.cynovia.sitibv.dpp.russianews.content.ScrollView2D", false, ScrollView2D.class);
    }

    @Override
    public void attach(Linker linker) {
        _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils", ScrollView2D.class, getClass().getClassLoader());
        _gestureDetector = (Binding<DpsGestureDetector>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.collectionview.gesture.DpsGestureDetector", ScrollView2D.class, getClass().getClassLoader());
        _scrollerFactory = (Binding<ScrollerFactory>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.factories.ScrollerFactory", ScrollView2D.class, getClass().getClassLoader());
    }

    @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_threadUtils);
        injectMembersBindings.add(_gestureDetector);
        injectMembersBindings.add(_scrollerFactory);
    }

    @Override
  public void injectMembers(ScrollView2D object) {
        // Fields are package-private and assigned directly, so ScrollView2D must keep them
        // non-private in this package.
        object._threadUtils = _threadUtils.get();
        object._gestureDetector = _gestureDetector.get();
        object._scrollerFactory = _scrollerFactory.get();
    }

}

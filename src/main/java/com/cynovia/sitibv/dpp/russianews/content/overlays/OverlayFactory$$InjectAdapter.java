/*
 * Builds OverlayFactory instances for a Dagger object graph and fills their injected fields.
 * attach must run first: it asks the Linker for the binding of each of the nine dependency types,
 * keyed by fully qualified class name, and stores each one in a field. getDependencies then
 * reports those same bindings to the graph. get and injectMembers take one instance from each
 * binding and assign it to the matching package-visible field of OverlayFactory. Both of them read
 * the fields set by attach, so calling either one before attach throws a NullPointerException.
 */
package com.cynovia.sitibv.dpp.russianews.content.overlays;

import com.cynovia.sitibv.dpp.russianews.collectionview.controller.ArticleViewUtils;
import com.cynovia.sitibv.dpp.russianews.content.MediaPlaybackManager;
import com.cynovia.sitibv.dpp.russianews.content.RendererFactory;
import com.cynovia.sitibv.dpp.russianews.image.BitmapFactory;
import com.cynovia.sitibv.dpp.russianews.signal.SignalFactory;
import com.cynovia.sitibv.dpp.russianews.utils.BitmapUtils;
import com.cynovia.sitibv.dpp.russianews.utils.MediaUtils;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<OverlayFactory>} implementation which satisfies
 * Dagger's infrastructure requirements including: - Injecting the members of
 * OverlayFactory - Being a valid implementation of both {@code Binding<T>} and
 * {@code Provider<T>}.
 */
public final class OverlayFactory$$InjectAdapter extends Binding<OverlayFactory> implements MembersInjector<OverlayFactory>, Provider<OverlayFactory> {
    /**
     * The bindings for the nine injected fields. Each is null until attach stores what the Linker
     * returns, and each is read again on every injectMembers call.
     */
    private Binding<ArticleViewUtils> _articleViewUtils;
    private Binding<BitmapFactory> _bitmapFactory;
    private Binding<BitmapUtils> _bitmapUtils;
    private Binding<BackgroundExecutor> _executor;
    private Binding<MediaPlaybackManager> _mediaManager;
    private Binding<MediaUtils> _mediaUtils;
    private Binding<RendererFactory> _rendererFactory;
    private Binding<SignalFactory> _signalFactory;
    private Binding<ThreadUtils> _threadUtils;

    public OverlayFactory$$InjectAdapter() {
        super("com.cynovia.sitibv.dpp.russianews.content.overlays.OverlayFactory",
            "members/com.cynovia.sitibv.dpp.russianews.content.overlays.OverlayFactory", true, OverlayFactory.class);
    }

    /**
     * Used internally to link bindings/providers together at run time
     * according to their dependency graph.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
        // Each lookup uses the dependency's class name as the key and names OverlayFactory as the
        // class that requires it. The order of the requests does not change which field receives
        // which binding.
        _rendererFactory = (Binding<RendererFactory>) linker.requestBinding(
            "com.cynovia.sitibv.dpp.russianews.content.RendererFactory", OverlayFactory.class,
            getClass().getClassLoader());
        _articleViewUtils = (Binding<ArticleViewUtils>) linker.requestBinding(
            "com.cynovia.sitibv.dpp.russianews.collectionview.controller.ArticleViewUtils", OverlayFactory.class,
            getClass().getClassLoader());
        _bitmapFactory = (Binding<BitmapFactory>) linker.requestBinding(
            "com.cynovia.sitibv.dpp.russianews.image.BitmapFactory", OverlayFactory.class,
            getClass().getClassLoader());
        _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils",
            OverlayFactory.class, getClass().getClassLoader());
        _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.signal.SignalFactory",
            OverlayFactory.class, getClass().getClassLoader());
        _bitmapUtils = (Binding<BitmapUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.BitmapUtils",
            OverlayFactory.class, getClass().getClassLoader());
        _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor",
            OverlayFactory.class, getClass().getClassLoader());
        _mediaManager = (Binding<MediaPlaybackManager>) linker.requestBinding(
            "com.cynovia.sitibv.dpp.russianews.content.MediaPlaybackManager", OverlayFactory.class,
            getClass().getClassLoader());
        _mediaUtils = (Binding<MediaUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.MediaUtils",
            OverlayFactory.class, getClass().getClassLoader());
    }

    /**
     * Used internally to collect the dependencies of this binding.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All nine bindings go into the members-injection set and none into getBindings, because
        // OverlayFactory receives them through field injection rather than as constructor
        // arguments.
        injectMembersBindings.add(_rendererFactory);
        injectMembersBindings.add(_articleViewUtils);
        injectMembersBindings.add(_bitmapFactory);
        injectMembersBindings.add(_threadUtils);
        injectMembersBindings.add(_signalFactory);
        injectMembersBindings.add(_bitmapUtils);
        injectMembersBindings.add(_executor);
        injectMembersBindings.add(_mediaManager);
        injectMembersBindings.add(_mediaUtils);
    }

    /**
     * Creates a new OverlayFactory and injects its members.
     */
    @Override
    public OverlayFactory get() {
        // The no-argument constructor leaves every injected field null, so construction and
        // injectMembers must stay together here.
        OverlayFactory result = new OverlayFactory();
        injectMembers(result);
        return result;
    }

    /**
     * Injects the binding's members.
     */
    @Override
    public void injectMembers(OverlayFactory object) {
        // Each get() asks the dependency's binding for an instance. The order of these assignments
        // matches attach but has no effect on the result.
        object._rendererFactory = _rendererFactory.get();
        object._articleViewUtils = _articleViewUtils.get();
        object._bitmapFactory = _bitmapFactory.get();
        object._threadUtils = _threadUtils.get();
        object._signalFactory = _signalFactory.get();
        object._bitmapUtils = _bitmapUtils.get();
        object._executor = _executor.get();
        object._mediaManager = _mediaManager.get();
        object._mediaUtils = _mediaUtils.get();
    }
}

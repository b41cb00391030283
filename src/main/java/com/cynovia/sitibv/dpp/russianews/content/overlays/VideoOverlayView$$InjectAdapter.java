/*
 * Dagger members injector for VideoOverlayView, which fills the view's four injected fields.
 * attach() looks up a binding for each dependency by its class-name key through the Linker.
 * getDependencies() reports those bindings so the graph links them first. injectMembers() then
 * copies one instance from each binding into the matching package-visible field. attach must have
 * run before injectMembers, or the binding fields are still null.
 */
package com.cynovia.sitibv.dpp.russianews.content.overlays;

import com.cynovia.sitibv.dpp.russianews.content.MediaPlaybackManager;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils;
import com.cynovia.sitibv.dpp.russianews.utils.factories.ViewFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding-like object for members injection.
 */
public final class VideoOverlayView$$InjectAdapter extends Binding<VideoOverlayView> implements MembersInjector<VideoOverlayView> {
    private Binding<BackgroundExecutor> _executor;
    private Binding<MediaPlaybackManager> _mediaManager;
    private Binding<ThreadUtils> _threadUtils;
    private Binding<ViewFactory> _viewFactory;


    /**
     * The "members/" key marks a binding that only injects fields. The null provide key means
     * instances are never constructed through it, and false means it is not a singleton.
     */
    public VideoOverlayView$$InjectAdapter() {
        super(null, "members/com.cynovia.sitibv.dpp.russianews.content.overlays.VideoOverlayView", false, VideoOverlayView.class);
    }

    @Override
    public void attach(Linker linker) {
        // Each key must equal the fully qualified name that a module binds. VideoOverlayView.class
        // is passed as the class that requires the binding.
        _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor", VideoOverlayView.class, getClass().getClassLoader());
        _mediaManager = (Binding<MediaPlaybackManager>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.content.MediaPlaybackManager", VideoOverlayView.class, getClass().getClassLoader());
        _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils", VideoOverlayView.class, getClass().getClassLoader());
        _viewFactory = (Binding<ViewFactory>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.factories.ViewFactory", VideoOverlayView.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All four go only into the members-injection set, because this class injects fields and
        // has no constructor dependencies.
        injectMembersBindings.add(_executor);
        injectMembersBindings.add(_mediaManager);
        injectMembersBindings.add(_threadUtils);
        injectMembersBindings.add(_viewFactory);
    }

    @Override
    public void injectMembers(VideoOverlayView object) {
        // get() is called on every injection, so whether views share an instance depends on how
        // each dependency is scoped.
        object._executor = _executor.get();
        object._mediaManager = _mediaManager.get();
        object._threadUtils = _threadUtils.get();
        object._viewFactory = _viewFactory.get();
    }
}

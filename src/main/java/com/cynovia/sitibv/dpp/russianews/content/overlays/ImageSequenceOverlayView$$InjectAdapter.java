/*
 * Dagger member-injection binding that fills the four @Inject fields of ImageSequenceOverlayView.
 * attach asks the Linker for a binding per dependency type by its class-name key, getDependencies
 * reports those bindings to the graph, and injectMembers copies each binding's get() result into
 * the view. attach must run before injectMembers, or the binding fields are still null.
 */
package com.cynovia.sitibv.dpp.russianews.content.overlays;

import com.cynovia.sitibv.dpp.russianews.content.MemoryManager;
import com.cynovia.sitibv.dpp.russianews.signal.SignalFactory;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding representing an injection of the members of ImageSequenceOverlayView
 */
public final class ImageSequenceOverlayView$$InjectAdapter extends Binding<ImageSequenceOverlayView> implements MembersInjector<ImageSequenceOverlayView> {
    private Binding<SignalFactory> _signalFactory;
    private Binding<BackgroundExecutor> _executor;
    private Binding<MemoryManager> _memoryManager;
    private Binding<ThreadUtils> _threadUtils;

    public ImageSequenceOverlayView$$InjectAdapter() {
        // The null provide key means this binding can only inject members, never construct the
        // view; false marks it as not a singleton.
        super(null, "members/com.cynovia.sitibv.dpp.russianews.content.overlays.ImageSequenceOverlayView", false, ImageSequenceOverlayView.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        // The view class is passed as the requester of each key; this adapter's class loader is
        // used to load the requested type.
        _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.signal.SignalFactory", ImageSequenceOverlayView.class, getClass().getClassLoader());
        _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor", ImageSequenceOverlayView.class, getClass().getClassLoader());
        _memoryManager = (Binding<MemoryManager>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.content.MemoryManager", ImageSequenceOverlayView.class, getClass().getClassLoader());
        _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils", ImageSequenceOverlayView.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // The view has no injected constructor, so nothing goes into getBindings.
        injectMembersBindings.add(_signalFactory);
        injectMembersBindings.add(_executor);
        injectMembersBindings.add(_memoryManager);
        injectMembersBindings.add(_threadUtils);
    }

    @Override
    public void injectMembers(ImageSequenceOverlayView object) {
        // The view's constructor runs this through the application graph before it reads _executor
        // and _signalFactory.
        object._signalFactory = _signalFactory.get();
        object._executor = _executor.get();
        object._memoryManager = _memoryManager.get();
        object._threadUtils = _threadUtils.get();
    }

}

package com.cynovia.sitibv.dpp.russianews.content.overlays;

import com.cynovia.sitibv.dpp.russianews.utils.factories.ViewFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<ScrollableFrameOverlayView>} implementation which satisfies
 * dependencies of instances of
 * {@code ScrollableFrameOverlayView}.
 * <p>
 * Note that this implementation does not support reflection as it is used only
 * with the {@code dagger.ObjectGraph} API.
 */
public final class ScrollableFrameOverlayView$$InjectAdapter extends Binding<ScrollableFrameOverlayView> implements MembersInjector<ScrollableFrameOverlayView> {

    private Binding<ViewFactory> _viewFactory;
    private Binding<OverlayFactory> _overlayFactory;

    public ScrollableFrameOverlayView$$InjectAdapter() {
        // A null provide key means this binding only injects members into an existing instance and
        // cannot construct one. False marks it as not a singleton.
        super(null, "members/com.cynovia.sitibv.dpp.russianews.content.overlays.ScrollableFrameOverlayView", false,
                ScrollableFrameOverlayView.class);
    }

    /**
     * Used internally to link bindings/providers together at run time
     * according to their dependency graph.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
        // The keys are fully qualified type names and must match the bindings in the graph. The
        // class argument names the requester in error reports.
        _viewFactory = (Binding<ViewFactory>)linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.factories.ViewFactory",
                ScrollableFrameOverlayView.class, getClass().getClassLoader());
        _overlayFactory = (Binding<OverlayFactory>)linker.requestBinding("com.cynovia.sitibv.dpp.russianews.content.overlays.OverlayFactory",
                ScrollableFrameOverlayView.class, getClass().getClassLoader());
    }

    /**
     * Visits the {@code @Inject} annotated members in this type. Used
     * internally to prepare bindings for useful reporting.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_viewFactory);
        injectMembersBindings.add(_overlayFactory);
    }

    /**
     * Injects dependencies into the fields of {@code object}.
     */
    @Override
    public void injectMembers(ScrollableFrameOverlayView object) {
        // Valid only after attach has linked both bindings.
        object._viewFactory = _viewFactory.get();
        object._overlayFactory = _overlayFactory.get();
    }

}

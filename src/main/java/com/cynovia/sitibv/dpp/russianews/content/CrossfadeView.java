/*
 * Stacks up to three content layers in one view and presents them to the rest of the app as a
 * single content item with its own lifecycle and ready state. Lifecycle calls reach the
 * ContentLifecycleDelegate built in the constructor, which handles them itself and then forwards
 * them to each layer. Each layer's ready-to-display signal is routed to the main thread. There the
 * view records the layer's readiness in an array kept parallel to the layer list, fades the layer
 * in when something beneath it already shows, and recomputes the combined state. Measuring and
 * layout give each layer this view's full size, so the layers overlap exactly.
 */
package com.cynovia.sitibv.dpp.russianews.content;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.cynovia.sitibv.dpp.russianews.collectionview.controller.WindowLocation;
import com.cynovia.sitibv.dpp.russianews.content.delegates.ContentLifecycleDelegate;
import com.cynovia.sitibv.dpp.russianews.content.delegates.IContentLifecycle;
import com.cynovia.sitibv.dpp.russianews.signal.Signal;
import com.cynovia.sitibv.dpp.russianews.signal.SignalFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Stacks up to three layers of one piece of content, each filling this view: a background (for
 * example a thumbnail), the foreground, and a viewport layer that draws the zoomed-in part on top.
 * Lifecycle, scaling and screen events go to every layer. A layer that becomes ready while a layer
 * below it is already showing fades in over the crossfade duration.
 *
 * <p>The view is FULL when the foreground is ready, PARTIAL while only another layer is ready.
 */
public class CrossfadeView extends ViewGroup implements IContent, IScalableContent, OnImmediateScreenChangeListener {

    /**
     * Used when the given duration is negative.
     */
    private static final int DEFAULT_CROSSFADE_DURATION = 300;

    /**
     * Bottom to top; layers that were not given are left out.
     */
    private final List<IContent> _layers = new ArrayList<IContent>();
    /**
     * The foreground, or the background when no foreground was given; null when only a viewport
     * layer exists, in which case the state can reach PARTIAL but never FULL.
     */
    private final IContent _mainLayer;
    /**
     * Indexed like _layers and sized once at construction; an entry is true only while that layer
     * reports FULL.
     */
    private final boolean[] _layerReady;
    private final int _crossfadeDuration;
    private final ContentLifecycleDelegate _lifecycleDelegate;

    /**
     * The signal may be dispatched on any thread, but alpha and animation changes belong on the UI
     * thread, so off-main dispatches are posted to this view's queue.
     */
    private final Signal.Handler<IContent> _layerReadyHandler = new Signal.Handler<IContent>() {
        @Override
        public void onDispatch(final IContent layer) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        onLayerReadyStateChanged(layer);
                    }
                });
            } else {
                onLayerReadyStateChanged(layer);
            }
        }
    };

    /**
     * @param crossfadeDuration fade-in time in ms; 0 shows layers at once, a negative value uses
     *                          the default
     */
    public CrossfadeView(Activity activity, LoadPriority.ContentType contentType, IContent backgroundView,
                         IContent foregroundView, IContent viewportView, SignalFactory signalFactory, int crossfadeDuration) {
        super(activity);

        // Null layers are skipped, so a layer's index in _layers is not its role. For example,
        // with no background, the foreground is index 0. Adding in this order puts each later
        // layer's child view on top.
        for (IContent layer : new IContent[] { backgroundView, foregroundView, viewportView }) {
            if (layer != null) {
                _layers.add(layer);
                addView(layer.getView());
            }
        }
        _mainLayer = foregroundView != null ? foregroundView : backgroundView;
        _layerReady = new boolean[_layers.size()];
        // For example, -1 becomes 300 ms, while 0 stays 0 and makes layers appear without fading.
        _crossfadeDuration = crossfadeDuration < 0 ? DEFAULT_CROSSFADE_DURATION : crossfadeDuration;

        // Each override runs the base handling first and then forwards the same call to every
        // layer, bottom to top.
        _lifecycleDelegate = new ContentLifecycleDelegate(this, contentType, signalFactory) {
            @Override
            public void onOutside() {
                super.onOutside();
                for (IContent layer : _layers) {
                    layer.getLifecycleDelegate().onOutside();
                }
            }

            @Override
            public void onFar(int subPriority, WindowLocation location) {
                super.onFar(subPriority, location);
                // Handlers are re-added before the layers hear of the call, so a ready signal a
                // layer sends while handling it still reaches this view.
                listenToLayers();
                for (IContent layer : _layers) {
                    layer.getLifecycleDelegate().onFar(subPriority, location);
                }
            }

            @Override
            public void onNear(int subPriority, WindowLocation location) {
                super.onNear(subPriority, location);
                listenToLayers();
                for (IContent layer : _layers) {
                    layer.getLifecycleDelegate().onNear(subPriority, location);
                }
            }

            @Override
            public void onInView() {
                super.onInView();
                listenToLayers();
                for (IContent layer : _layers) {
                    layer.getLifecycleDelegate().onInView();
                }
            }

            @Override
            public void onExitFar() {
                super.onExitFar();
                for (IContent layer : _layers) {
                    layer.getLifecycleDelegate().onExitFar();
                }
            }

            @Override
            public void onFocus() {
                super.onFocus();
                for (IContent layer : _layers) {
                    layer.getLifecycleDelegate().onFocus();
                }
            }

            @Override
            public void onUnfocus() {
                super.onUnfocus();
                for (IContent layer : _layers) {
                    layer.getLifecycleDelegate().onUnfocus();
                }
            }
        };

        // Initial registration, before any lifecycle call arrives.
        listenToLayers();
    }

    /**
     * A layer's exit from the far range drops its handlers, so they are added again on the way
     * back in; adding one twice has no effect.
     */
    private void listenToLayers() {
        for (IContent layer : _layers) {
            layer.getLifecycleDelegate().addReadyToDisplayHandler(_layerReadyHandler);
        }
    }

    private void onLayerReadyStateChanged(IContent layer) {
        // A layer not in this view's stack is ignored.
        final int index = _layers.indexOf(layer);
        if (index < 0) {
            return;
        }
        // A layer in PARTIAL state counts as not ready here.
        final boolean ready = layer.getLifecycleDelegate().getReadyState() == IContentLifecycle.ReadyState.FULL;
        // Acts only on a not-ready to ready transition, so repeated FULL signals do not restart a
        // fade. Any running animation is cancelled first so a stale fade cannot fight the new
        // alpha. For example, with the background ready and a 300 ms duration, the foreground goes
        // from alpha 0 to 1 over 300 ms.
        if (ready && !_layerReady[index]) {
            final View view = layer.getView();
            view.animate().cancel();
            // With nothing ready beneath the layer, fading would only reveal an empty area, so the
            // layer is shown at once.
            if (_crossfadeDuration > 0 && anyLayerReadyBelow(index)) {
                view.setAlpha(0f);
                view.animate().alpha(1f).setDuration(_crossfadeDuration);
            } else {
                view.setAlpha(1f);
            }
        }
        // Dropping back to not ready leaves the view's alpha as it was.
        _layerReady[index] = ready;
        updateReadyState();
    }

    private boolean anyLayerReadyBelow(int index) {
        for (int i = 0; i < index; i++) {
            if (_layerReady[i]) {
                return true;
            }
        }
        return false;
    }

    private void updateReadyState() {
        IContentLifecycle.ReadyState state = IContentLifecycle.ReadyState.NONE;
        // The main layer alone decides FULL. Passing the full length to anyLayerReadyBelow checks
        // every layer, so any other ready layer gives PARTIAL.
        if (_mainLayer != null && _layerReady[_layers.indexOf(_mainLayer)]) {
            state = IContentLifecycle.ReadyState.FULL;
        } else if (anyLayerReadyBelow(_layerReady.length)) {
            state = IContentLifecycle.ReadyState.PARTIAL;
        }
        _lifecycleDelegate.setReadyState(state);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public IContentLifecycle getLifecycleDelegate() {
        return _lifecycleDelegate;
    }

    @Override
    public int getMemoryEstimate(IContentLifecycle.LifecycleState currentState) {
        // Sums each layer's own estimate for the given state.
        int bytes = 0;
        for (IContent layer : _layers) {
            bytes += layer.getMemoryEstimate(currentState);
        }
        return bytes;
    }

    /**
     * Every layer is asked; true if any of them took the layer type.
     */
    @Override
    public boolean setLayerType(int layerType) {
        boolean set = false;
        for (IContent layer : _layers) {
            if (layer.setLayerType(layerType)) {
                set = true;
            }
        }
        return set;
    }

    @Override
    public void setScalingFactor(float anchorScalingFactor, float currentScalingFactor, Rect viewport, boolean onScaleEnd) {
        // Only layers whose view implements IScalableContent receive scaling; the others are
        // skipped.
        for (IContent layer : _layers) {
            if (layer.getView() instanceof IScalableContent) {
                ((IScalableContent) layer.getView()).setScalingFactor(anchorScalingFactor, currentScalingFactor, viewport, onScaleEnd);
            }
        }
    }

    @Override
    public void setViewportWhenScaled(Rect viewport, boolean viewInMotion) {
        for (IContent layer : _layers) {
            if (layer.getView() instanceof IScalableContent) {
                ((IScalableContent) layer.getView()).setViewportWhenScaled(viewport, viewInMotion);
            }
        }
    }

    @Override
    public void onImmediateScreenEnter() {
        for (IContent layer : _layers) {
            // Here the layer object itself must implement the listener, not its view.
            if (layer instanceof OnImmediateScreenChangeListener) {
                ((OnImmediateScreenChangeListener) layer).onImmediateScreenEnter();
            }
        }
    }

    @Override
    public void onImmediateScreenExit() {
        for (IContent layer : _layers) {
            if (layer instanceof OnImmediateScreenChangeListener) {
                ((OnImmediateScreenChangeListener) layer).onImmediateScreenExit();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize takes the spec's size for EXACTLY and AT_MOST specs, and every layer is
        // then measured exactly at the result.
        final int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        final int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        for (IContent layer : _layers) {
            layer.getView().measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (IContent layer : _layers) {
            // Child coordinates are relative to this view, so each layer spans 0,0 to this view's
            // width and height.
            layer.getView().layout(0, 0, right - left, bottom - top);
        }
    }
}

/*
 * Extends the content lifecycle with an optional auto-start for an overlay view and with
 * registration of the overlay in a binding action service. Lifecycle callbacks register the
 * overlay when it enters near, far or in-view ranges and unregister it when it leaves far range.
 * Auto-start calls onAutoStart, empty here, once the content is in view, focused and unblocked,
 * either directly or through the executor after a delay. Moving to near or far range, a manual
 * start, or a fragment pause outside a configuration change all cancel a pending start. At most
 * one starter is held at a time, and it is shared between the lifecycle thread and the executor
 * thread.
 */
package com.cynovia.sitibv.dpp.russianews.content.overlays;

import com.cynovia.sitibv.dpp.russianews.articlemodel.Overlay;
import com.cynovia.sitibv.dpp.russianews.collectionview.CollectionContext;
import com.cynovia.sitibv.dpp.russianews.collectionview.controller.WindowLocation;
import com.cynovia.sitibv.dpp.russianews.content.LoadPriority;
import com.cynovia.sitibv.dpp.russianews.content.delegates.ContentLifecycleDelegate;
import com.cynovia.sitibv.dpp.russianews.content.delegates.IContentLifecycle;
import com.cynovia.sitibv.dpp.russianews.content.overlays.binding.OverlayBindingActionService;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.model.Article;
import com.cynovia.sitibv.dpp.russianews.signal.Signal;
import com.cynovia.sitibv.dpp.russianews.signal.SignalFactory;

import java.util.concurrent.Executor;

public class OverlayLifecycleDelegate extends ContentLifecycleDelegate {

    /**
     * Both auto-start settings are fixed at construction. A delay of zero or less starts without
     * waiting.
     */
    private boolean _autoStart;
    private int _autoStartDelay;
    private Executor _executor;
    /**
     * Stays non-null while a start is pending, and also after a start has fired until
     * resetAutoStart clears it. Because autoStart requires it to be null, the content auto-starts
     * at most once per focus period.
     */
    private DelayedStarter _starter;
    private OverlayBindingActionService _bindingService;
    private final CollectionContext _context;
    private final Signal.Handler<Void> _fragmentPausedHandler;

    public OverlayLifecycleDelegate(IOverlayView content,
                                    OverlayBindingActionService bindingService,
                                    boolean shouldAutoStart,
                                    int autoStartDelay,
                                    CollectionContext context,
                                    Executor executor,
                                    SignalFactory signalFactory) {

        super(content, LoadPriority.ContentType.OVERLAY, signalFactory);
        _bindingService = bindingService;
        _autoStart = shouldAutoStart;
        _autoStartDelay = autoStartDelay;
        _executor = executor;
        _context = context;

        // Without a context no pause handler is installed; the binding-service-only constructor
        // always passes a null context.
        if (_context != null) {
            _fragmentPausedHandler = new Signal.Handler<Void>() {
                @Override
                public void onDispatch(Void value) {
                    // A pause caused by a configuration change, such as rotation, keeps the
                    // pending start, while any other pause cancels it.
                    if (!_context.getActivity().isChangingConfigurations()) {
                        cancelAutoStart();
                    }
                }
            };
            // The handler stays registered until onExitFar removes it.
            context.getFragment().getPausedSignal().add(_fragmentPausedHandler);
        } else {
            _fragmentPausedHandler = null;
        }
    }

    public OverlayLifecycleDelegate(IOverlayView content,
                                    boolean shouldAutoStart,
                                    int autoStartDelay,
                                    CollectionContext context,
                                    Executor executor,
                                    SignalFactory signalFactory) {
        this(content, null, shouldAutoStart, autoStartDelay, context, executor, signalFactory);
    }

    public OverlayLifecycleDelegate(IOverlayView content,
                                    OverlayBindingActionService bindingService,
                                    SignalFactory signalFactory) {
        // Auto-start is off, so autoStart never starts anything and the null executor is never
        // used; only binding registration is active.
        this(content, bindingService, false, 0, null, null, signalFactory);
    }

    @Override
    public void onInView() {
        // Registration happens before the superclass call, and autoStart runs after it so that the
        // state check sees the result of that call.
        registerWithBindingService();
        super.onInView();
        autoStart();
    }

    /**
     * Called by the starter once its conditions hold. It runs on the executor thread when there is
     * an executor, and on the calling thread otherwise.
     */
    public void onAutoStart() {}

    /**
     * Outside IN_VIEW it only logs an error. In view it cancels any pending auto-start and does
     * not call onAutoStart itself.
     */
    public void manuallyStart() {
        if (_state != IContentLifecycle.LifecycleState.IN_VIEW) {
            DpsLog.e(DpsLogCategory.OVERLAYS, "OverlayLifecycleDelegate.manuallyStart(%s) _state(%s) != LifecycleState.IN_VIEW",
                    _content.getClass().getSimpleName(), _state);
        } else {
            cancelAutoStart();
        }
    }

    @Override
    public void onNear(int previousRange, WindowLocation location) {
        registerWithBindingService();
        super.onNear(previousRange, location);
        cancelAutoStart();
    }

    @Override
    public void onFar(int previousRange, WindowLocation location) {
        registerWithBindingService();
        super.onFar(previousRange, location);
        cancelAutoStart();
    }

    @Override
    public void onExitFar() {
        super.onExitFar();
        cancelAutoStart();
        // Unregisters after cancelling and then removes the pause handler; with a null context
        // there is no handler to remove.
        unregisterWithBindingService();

        if (_context != null) {
            _context.getFragment().getPausedSignal().remove(_fragmentPausedHandler);
        }
    }

    @Override
    public void onFocus() {
        super.onFocus();
        autoStart();
    }

    @Override
    public void onUnfocus() {
        super.onUnfocus();
        resetAutoStart();
    }

    @Override
    public boolean removeVisibilityBlocker(Object blocker) {
        // Removing a blocker may leave the content unblocked, so auto-start is tried again.
        // canAutoStart still refuses while any other blocker remains.
        boolean setVisible = super.removeVisibilityBlocker(blocker);
        autoStart();
        return setVisible;
    }

    protected boolean canAutoStart() {
        // The content must be IN_VIEW, focused, and not blocked from being visible for one or more reasons.
        return (_state == IContentLifecycle.LifecycleState.IN_VIEW) && _isFocused && _visibilityBlockers.isEmpty();
    }

    private void autoStart() {
        if (_autoStart && _starter == null && canAutoStart()) {
            // With a delay of zero or less, the starter runs on the executor if there is one and
            // on this thread otherwise. A positive delay always uses the executor, so it must be
            // non-null. For example, a delay of 500 creates DelayedStarter(500), which waits up to
            // 500 ms on the executor thread before checking the state.
            if (_autoStartDelay <= 0) {
                _starter = new DelayedStarter(0);
                if (_executor != null) {
                    _executor.execute(_starter);
                } else {
                    _starter.run();
                }
            } else {
                _starter = new DelayedStarter(_autoStartDelay);
                _executor.execute(_starter);
            }
        }
    }

    /**
     * Unlike cancelAutoStart, this clears the starter even if it has already fired, so the next
     * focus can auto-start again.
     */
    protected void resetAutoStart() {
        if (_starter != null) {
            _starter.cancel();
            _starter = null;
        }
    }

    private void cancelAutoStart() {
        // If the start has already run, cancel returns false and the starter is kept, which blocks
        // further auto-starts until resetAutoStart clears it.
        if (_starter != null && _starter.cancel()) {
            _starter = null;
        }
    }

    private void registerWithBindingService() {
        if (_bindingService != null) {
            Article article = ((IOverlayView)_content).getArticle();
            Overlay data = ((IOverlayView)_content).getData();
            _bindingService.registerOverlay(article, data, _content.getView());
        }
    }

    private void unregisterWithBindingService() {
        if (_bindingService != null) {
            Article article = ((IOverlayView)_content).getArticle();
            Overlay data = ((IOverlayView)_content).getData();
            _bindingService.unregisterOverlay(article, data);
        }
    }

    private class DelayedStarter implements Runnable {

        private boolean _canceled;
        private boolean _hasStarted;

        private int _delay;

        public DelayedStarter(int delay) {
            _canceled = false;
            _hasStarted = false;
            _delay = delay;
        }

        @Override
        public synchronized void run() {
            // wait releases this monitor, so cancel can take the monitor during the delay and its
            // notifyAll ends the wait early. An interrupt also ends the wait, and the checks below
            // still apply afterwards.
            if (_delay > 0) {
                try {
                    wait(_delay);
                } catch (InterruptedException e) {}
            }

            // State and focus are checked again after the delay, because the content may have left
            // view or lost focus in the meantime.
            if (!_canceled && _state == IContentLifecycle.LifecycleState.IN_VIEW && _isFocused) {
                _hasStarted = true;
                onAutoStart();
            }
        }

        /**
         * Synchronized with run, so a call made while onAutoStart is running blocks until it
         * finishes. It returns true only if onAutoStart never ran, and a cancel made before run
         * starts makes run skip the start.
         */
        public synchronized boolean cancel() {
            _canceled = true;
            this.notifyAll();
            return !_hasStarted;
        }

    }

}

/*
 * Shows a multi-state overlay as one child StateView per state, stacked at the top left, with a
 * single current state that may also be none. The constructor builds the states, picks the initial
 * one from the data store or the overlay's defaults, and wraps the lifecycle and readiness in
 * delegates that pass each transition on to every state. Overlay actions, match bindings, flings
 * and a self-rescheduling slideshow task all move between states through changeState, which
 * crossfades with a SlideshowAnimator and publishes the new state name. The fields _currentState,
 * _animator and _slideshowTask are shared by those paths, and the actions and match bindings reach
 * them on the UI thread.
 */
package com.cynovia.sitibv.dpp.russianews.content.overlays;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.cynovia.sitibv.dpp.russianews.articlemodel.ChangeStateOverlayAction;
import com.cynovia.sitibv.dpp.russianews.articlemodel.MatchOverlayBinding;
import com.cynovia.sitibv.dpp.russianews.articlemodel.MultiStateOverlay;
import com.cynovia.sitibv.dpp.russianews.articlemodel.NextStateOverlayAction;
import com.cynovia.sitibv.dpp.russianews.articlemodel.OnEventOverlayBinding;
import com.cynovia.sitibv.dpp.russianews.articlemodel.OverlayAction;
import com.cynovia.sitibv.dpp.russianews.articlemodel.PlaySlideshowOverlayAction;
import com.cynovia.sitibv.dpp.russianews.articlemodel.ResetOverlayAction;
import com.cynovia.sitibv.dpp.russianews.articlemodel.SetPropertyOverlayAction;
import com.cynovia.sitibv.dpp.russianews.collectionview.CollectionContext;
import com.cynovia.sitibv.dpp.russianews.collectionview.controller.WindowLocation;
import com.cynovia.sitibv.dpp.russianews.collectionview.gesture.HasOnGestureListener;
import com.cynovia.sitibv.dpp.russianews.collectionview.gesture.OnGestureListener;
import com.cynovia.sitibv.dpp.russianews.content.ContentReadyHandler;
import com.cynovia.sitibv.dpp.russianews.content.IContent;
import com.cynovia.sitibv.dpp.russianews.content.IScalableContent;
import com.cynovia.sitibv.dpp.russianews.content.delegates.IContentLifecycle;
import com.cynovia.sitibv.dpp.russianews.content.overlays.binding.IBindableOverlayView;
import com.cynovia.sitibv.dpp.russianews.content.overlays.binding.IOverlayActionTarget;
import com.cynovia.sitibv.dpp.russianews.content.overlays.binding.OverlayBindingActionService;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.model.Article;
import com.cynovia.sitibv.dpp.russianews.signal.Signal;
import com.cynovia.sitibv.dpp.russianews.signal.SignalFactory;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * View of a multi-state overlay: one StateView per state, of which only the current one is
 * visible. States change through overlay actions (change state, next state, play slideshow, reset,
 * set property) and match bindings, crossfading with a SlideshowAnimator. Each change is published
 * as the "state" property so that match bindings of other overlays can follow it. The current
 * state is kept in the overlay data store across view instances. State changes run on the UI
 * thread.
 */
public class MultiStateOverlayView extends ViewGroup implements IBindableOverlayView, IOverlayActionTarget, IScalableContent, HasOnGestureListener {

    /**
     * Name of the property under which the current state is published and can be set.
     */
    static final String STATE_PROPERTY = "state";

    /**
     * Creates the task that plays a slideshow.
     */
    public static class PlaySlideshowTaskFactory {

        /**
         * Returns a task that has not been scheduled yet; the caller must call start() to begin
         * it.
         */
        PlaySlideshowTask createTask(MultiStateOverlayView view, PlaySlideshowOverlayAction action, ExecutionDelegate delegate, ThreadUtils threadUtils) {
            return new PlaySlideshowTask(view, action, delegate, threadUtils);
        }
    }

    /**
     * Moves one state on after each delay, on the UI thread. With stopAtEnd it stops when no state
     * is left in its direction and reports done; otherwise it wraps around until cancelled.
     */
    static class PlaySlideshowTask implements Runnable {
        private final MultiStateOverlayView _view;
        private final PlaySlideshowOverlayAction _action;
        private final ExecutionDelegate _delegate;
        private final ThreadUtils _threadUtils;
        /**
         * Set once, by run at the end or by cancel, so the delegate hears at most one of done()
         * and cancel() and a stale posted run does nothing.
         */
        private boolean _finished = false;

        PlaySlideshowTask(MultiStateOverlayView view, PlaySlideshowOverlayAction action, ExecutionDelegate delegate, ThreadUtils threadUtils) {
            _view = view;
            _action = action;
            _delegate = delegate;
            _threadUtils = threadUtils;
        }

        void start() {
            // The first step is posted after the same delay as the others, so the first state
            // change comes one delayInMs after start.
            _threadUtils.postOnUiThread(this, _action.delayInMs, true);
        }

        void cancel() {
            // A second cancel, or one after the slideshow reached its end, returns at once and
            // does not report cancel to the delegate again.
            if (!_finished) {
                _finished = true;
                _threadUtils.removeUiThreadRunnable(this);
                _delegate.cancel();
            }
        }

        @Override
        public void run() {
            if (_finished) {
                return;
            }
            // The task moves forward unless reverseDirection is set. With 3 states, current index
            // 2, forward and stopAtEnd, showAdjacentState returns false and the task finishes;
            // without stopAtEnd it wraps to index 0 and posts itself again.
            if (_view.showAdjacentState(!_action.reverseDirection, _action.stopAtEnd, _action.stateTransitionDurationInMs)) {
                _threadUtils.postOnUiThread(this, _action.delayInMs, true);
            } else {
                _finished = true;
                // The view drops its reference before the delegate hears done, and only if it
                // still points at this task.
                _view.onSlideshowFinished(this);
                _delegate.done();
            }
        }
    }

    private final Article _article;
    private final MultiStateOverlay _overlay;
    private final IOverlayDataStore _store;
    private final PlaySlideshowTaskFactory _slideshowTaskFactory;
    private final SignalFactory _signalFactory;
    private final ThreadUtils _threadUtils;
    private final OverlayLifecycleDelegate _lifecycleDelegate;
    private final SignalFactory.SignalImpl<PropertyChange> _propertyChangeSignal;
    private final SignalFactory.SignalImpl<Event> _eventSignal;
    /**
     * Holds the states in the iteration order of overlay.states; that order defines the first
     * state and what next and previous mean.
     */
    private final List<StateView> _stateViews = new ArrayList<>();
    /**
     * Keeps the ready handler reachable; it shows this view once every state is fully ready.
     */
    private final ContentReadyHandler _readyHandler;
    /**
     * Shared by all animators of this view, so a start and a cancel never interleave.
     */
    private final Object _animatorLock = new Object();

    private StateView _currentState = null;
    private SlideshowAnimator _animator = null;
    private PlaySlideshowTask _slideshowTask = null;
    private float _scalingFactor = 1f;

    public MultiStateOverlayView(CollectionContext context, Article article, MultiStateOverlay overlay, IOverlayDataStore store,
                                 OverlayFactory overlayFactory, PlaySlideshowTaskFactory slideshowTaskFactory,
                                 SignalFactory signalFactory, ThreadUtils threadUtils) {
        // The view is created with the activity from the collection context.
        super(context.getActivity());

        _article = article;
        _overlay = overlay;
        _store = store;
        _slideshowTaskFactory = slideshowTaskFactory;
        _signalFactory = signalFactory;
        _threadUtils = threadUtils;
        _propertyChangeSignal = signalFactory.createSignal();
        _eventSignal = signalFactory.createSignal();

        if (overlay.contentDescriptionForAutomation != null) {
            setContentDescription(overlay.contentDescriptionForAutomation);
        }

        for (MultiStateOverlay.State state : overlay.states.values()) {
            // Each state view is created at scale 1; later scaling reaches the states through
            // setScalingFactor.
            StateView stateView = overlayFactory.createStateView(context, article, state, 1f, store);
            _stateViews.add(stateView);
            addView(stateView);
        }

        // May be null, meaning that no state is shown at first.
        _currentState = findInitialState();
        for (StateView stateView : _stateViews) {
            if (stateView != _currentState) {
                // Every state but the initial one gets this view as a visibility blocker, so only
                // the initial state can become visible through its own lifecycle.
                stateView.getLifecycleDelegate().addVisibilityBlocker(this);
            }
        }

        // Each lifecycle step is first handled by the overlay's own delegate and then passed to
        // every state, not just the current one. The far, near and in-view steps then publish the
        // state property again, so bindings of other overlays see it.
        _lifecycleDelegate = new OverlayLifecycleDelegate(this, context.getOverlayBindingActionService(), signalFactory) {
            @Override
            public void onOutside() {
                super.onOutside();
                for (StateView stateView : _stateViews) {
                    stateView.getLifecycleDelegate().onOutside();
                }
            }

            @Override
            public void onFar(int subPriority, WindowLocation location) {
                super.onFar(subPriority, location);
                for (StateView stateView : _stateViews) {
                    stateView.getLifecycleDelegate().onFar(subPriority, location);
                }
                dispatchStateProperty();
            }

            @Override
            public void onNear(int subPriority, WindowLocation location) {
                super.onNear(subPriority, location);
                for (StateView stateView : _stateViews) {
                    stateView.getLifecycleDelegate().onNear(subPriority, location);
                }
                dispatchStateProperty();
            }

            @Override
            public void onInView() {
                super.onInView();
                for (StateView stateView : _stateViews) {
                    stateView.getLifecycleDelegate().onInView();
                }
                dispatchStateProperty();
                // The event fires on entering the view, not on every window update while in it.
                if (_prevState != IContentLifecycle.LifecycleState.IN_VIEW) {
                    dispatchEvent(OnEventOverlayBinding.Type.ENTERVIEW);
                }
            }

            @Override
            public void onExitFar() {
                // The slideshow is stopped and the current state name saved before the delegate
                // and the states leave the far range. A later view of the same overlay then starts
                // in that state through findInitialState. With no current state, nothing is
                // stored.
                stopSlideshow();
                if (_currentState != null) {
                    _store.storeDataForOverlay(_overlay, _currentState.getName());
                }
                super.onExitFar();
                for (StateView stateView : _stateViews) {
                    stateView.getLifecycleDelegate().onExitFar();
                }
            }

            @Override
            public void onFocus() {
                super.onFocus();
                if (_currentState != null) {
                    // Only the current state becomes active on focus; states that change while
                    // unfocused are made active here.
                    _currentState.onStateTransitionBegin(StateView.ActiveStateChange.BECOME_ACTIVE);
                }
            }

            @Override
            public void onUnfocus() {
                super.onUnfocus();
                // Losing focus stops any slideshow, and the current state drops back to NONE.
                stopSlideshow();
                if (_currentState != null) {
                    _currentState.onStateTransitionBegin(StateView.ActiveStateChange.NONE);
                }
            }
        };

        // The handler watches a copy of the state list. Once every state reaches FULL readiness it
        // marks this overlay FULL, and when that is lost it marks it NONE.
        _readyHandler = new ContentReadyHandler(this, new ArrayList<IContent>(_stateViews), new ContentReadyHandler.ContentReadyListener() {
            @Override
            public void onShowContent(Object sender) {
                _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.FULL);
            }

            @Override
            public void onHideContent(Object sender) {
                _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.NONE);
            }
        }, IContentLifecycle.ReadyState.FULL, threadUtils);
    }

    /**
     * The state stored by an earlier view of this overlay, else none when hidden until triggered,
     * else the default state, else the first one.
     */
    private StateView findInitialState() {
        // A stored value that is a String is taken as a state name; if no state has that name the
        // result is null and no state is shown. Any other stored value falls back to the default.
        Object stored = _store.retrieveDataForOverlay(_overlay);
        if (stored instanceof String) {
            return findState((String) stored);
        }
        return findDefaultState();
    }

    private StateView findDefaultState() {
        // An overlay hidden until triggered starts with no state, and so does one without states.
        if (_overlay.hiddenUntilTriggered || _stateViews.isEmpty()) {
            return null;
        }
        // A default state id that matches no state falls back to the first state.
        StateView defaultState = _overlay.defaultState != null ? findState(_overlay.defaultState.id) : null;
        return defaultState != null ? defaultState : _stateViews.get(0);
    }

    private StateView findState(String name) {
        for (StateView stateView : _stateViews) {
            if (stateView.getName().equals(name)) {
                return stateView;
            }
        }
        return null;
    }

    /**
     * Crossfades from the current state to the given one over the given time in ms. A null state
     * hides all states.
     */
    void changeState(StateView newState, int duration) {
        // Covers null to null as well, so no animation starts and no property is published.
        if (newState == _currentState) {
            return;
        }
        DpsLog.d(DpsLogCategory.MSO, "MSO %s: state %s -> %s", _overlay.id, _currentState, newState);

        StateView oldState = _currentState;
        _currentState = newState;

        // A running crossfade is cancelled so that only one animator acts on the states at a time.
        if (_animator != null) {
            _animator.cancel();
            _animator = null;
        }

        // The old state always gets BECOME_INACTIVE and, when focused, NONE too. The new state
        // gets BECOME_ACTIVE only when focused; otherwise onFocus makes it active later.
        boolean isFocused = _lifecycleDelegate.isFocused();
        if (oldState != null) {
            oldState.onStateTransitionBegin(StateView.ActiveStateChange.BECOME_INACTIVE);
            if (isFocused) {
                oldState.onStateTransitionBegin(StateView.ActiveStateChange.NONE);
            }
        }
        if (newState != null && isFocused) {
            newState.onStateTransitionBegin(StateView.ActiveStateChange.BECOME_ACTIVE);
        }

        // Either state passed to the animator may be null, when fading in from nothing or fading
        // out to nothing.
        _animator = new SlideshowAnimator(this, newState, oldState, duration, _signalFactory, _animatorLock);
        _animator.start();

        // The new state name is published after the animation has started.
        dispatchStateProperty();
    }

    private void changeToNamedState(String name) {
        StateView state = findState(name);
        if (state != null) {
            changeState(state, _overlay.stateTransitionDuration);
        } else {
            DpsLog.w(DpsLogCategory.MSO, "MSO %s has no state %s", _overlay.id, name);
        }
    }

    /**
     * Moves to the next state in the given direction. At either end it wraps around, unless
     * stopAtEnd is set, in which case it stays and returns false. With no current state it starts
     * from the first (forward) or the last state.
     */
    boolean showAdjacentState(boolean forward, boolean stopAtEnd, int duration) {
        if (_stateViews.isEmpty()) {
            return false;
        }
        int count = _stateViews.size();
        // An index of -1 means there is no current state.
        int index = _stateViews.indexOf(_currentState);
        int next;
        if (index < 0) {
            // From no state, forward starts at index 0 and backward at the last one, with no end
            // check.
            next = forward ? 0 : count - 1;
        } else {
            next = forward ? index + 1 : index - 1;
            if (next < 0 || next >= count) {
                if (stopAtEnd) {
                    return false;
                }
                // Only -1 or count can get here; adding count keeps the remainder non-negative.
                // With 4 states, going back from index 0 gives (-1 + 4) % 4 = 3.
                next = (next + count) % count;
            }
        }
        changeState(_stateViews.get(next), duration);
        return true;
    }

    void onSlideshowFinished(PlaySlideshowTask task) {
        // Compared by identity, so a finished old task cannot clear a newer task.
        if (_slideshowTask == task) {
            _slideshowTask = null;
        }
    }

    private void stopSlideshow() {
        if (_slideshowTask != null) {
            PlaySlideshowTask task = _slideshowTask;
            // The field is null before cancel runs, so the task's delegate hears cancel while this
            // view no longer holds it.
            _slideshowTask = null;
            task.cancel();
        }
    }

    /**
     * Back to the state the overlay starts in, without a fade.
     */
    private void resetToInitialState() {
        stopSlideshow();
        // Goes to the default state, ignoring the one in the store, with no fade. Then each state
        // resets its own content.
        changeState(findDefaultState(), 0);
        for (StateView stateView : _stateViews) {
            stateView.resetToInitialState();
        }
    }

    private void dispatchStateProperty() {
        PropertyChange change = new PropertyChange();
        change.view = this;
        change.name = STATE_PROPERTY;
        // Published as null while no state is shown.
        change.value = _currentState != null ? _currentState.getName() : null;
        _propertyChangeSignal.dispatch(change);
    }

    private void dispatchEvent(OnEventOverlayBinding.Type type) {
        Event event = new Event();
        event.view = this;
        event.type = type;
        _eventSignal.dispatch(event);
    }

    /*
     * IOverlayActionTarget Implementation
     */

    /**
     * Runs the action on the UI thread. A slideshow reports done when it stops at its end and
     * cancel when it is stopped; every other action reports done once it has been handed on.
     */
    @Override
    public void executeAction(final OverlayAction action, final ExecutionDelegate delegate, OnEventOverlayBinding.Type eventType) {
        DpsLog.d(DpsLogCategory.MSO, "MSO %s is handling action %s", _overlay.id, action.getClass().getSimpleName());
        // The work runs on the UI thread, so actions from other threads touch the shared state
        // only there.
        _threadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (action instanceof PlaySlideshowOverlayAction) {
                    // With a slideshow running and toggle set, the action only stops it: the old
                    // task's delegate hears cancel and this delegate hears done. Otherwise a new
                    // slideshow replaces any running one.
                    boolean wasPlaying = _slideshowTask != null;
                    stopSlideshow();
                    if (wasPlaying && ((PlaySlideshowOverlayAction) action).toggle) {
                        delegate.done();
                    } else {
                        _slideshowTask = _slideshowTaskFactory.createTask(MultiStateOverlayView.this, (PlaySlideshowOverlayAction) action, delegate, _threadUtils);
                        _slideshowTask.start();
                    }
                    // The slideshow task owns this delegate from here on, so the shared done() at
                    // the end must not run for it.
                    return;
                }

                if (action instanceof ChangeStateOverlayAction) {
                    changeToNamedState(((ChangeStateOverlayAction) action).state);
                } else if (action instanceof NextStateOverlayAction) {
                    NextStateOverlayAction next = (NextStateOverlayAction) action;
                    // Whether a state was left to move to is ignored; the delegate hears done
                    // either way.
                    showAdjacentState(next.isForwardDirection, next.stopAtEnd, _overlay.stateTransitionDuration);
                } else if (action instanceof ResetOverlayAction) {
                    resetToInitialState();
                } else if (action instanceof SetPropertyOverlayAction) {
                    SetPropertyOverlayAction setProperty = (SetPropertyOverlayAction) action;
                    // Setting "state" changes the state. Any other property is published as a
                    // change from this view, and this view itself does not change.
                    if (STATE_PROPERTY.equals(setProperty.propertyName)) {
                        changeToNamedState(setProperty.propertyValue);
                    } else {
                        PropertyChange change = new PropertyChange();
                        change.view = MultiStateOverlayView.this;
                        change.name = setProperty.propertyName;
                        change.value = setProperty.propertyValue;
                        _propertyChangeSignal.dispatch(change);
                    }
                } else {
                    DpsLog.w(DpsLogCategory.MSO, "Unhandled action %s", action);
                }
                // Reports done after the action has been handled, including when it was unhandled
                // or named a state that does not exist.
                delegate.done();
            }
        });
    }

    /**
     * A tap fires the click event (a slideshow's tap binding moves to the next slide). A swipe
     * along the overlay's swipe axis moves one state, wrapping around only when the view is
     * circular, and the page doesn't scroll along that axis.
     */
    private final OnGestureListener.SimpleOnGestureListener _gestureListener = new OnGestureListener.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // Takes the gesture from its first touch on.
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            dispatchEvent(OnEventOverlayBinding.Type.CLICK);
            return true;
        }

        @Override
        public ScrollDescriptor canScroll(Vector2D scroll) {
            // With no swipe behavior the scroll is left to others.
            if (_overlay.swipeBehavior == MultiStateOverlay.SwipeBehavior.NONE) {
                return null;
            }
            // The whole scroll along the swipe axis is consumed, so the page does not move that
            // way; the other component is left as the descriptor's default.
            ScrollDescriptor descriptor = new ScrollDescriptor();
            if (isHorizontalSwipe()) {
                descriptor.consumed.x = scroll.x;
            } else {
                descriptor.consumed.y = scroll.y;
            }
            return descriptor;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            MultiStateOverlay.SwipeBehavior swipe = _overlay.swipeBehavior;
            // The fling must go mainly along the swipe axis. For a horizontal swipe, velocityX
            // -800 with velocityY 300 passes, and velocityX 100 with velocityY -900 is refused.
            if (swipe == MultiStateOverlay.SwipeBehavior.NONE || isHorizontalSwipe() != Math.abs(velocityX) > Math.abs(velocityY)) {
                return false;
            }
            boolean reverse = swipe == MultiStateOverlay.SwipeBehavior.HORIZONTAL_REVERSE || swipe == MultiStateOverlay.SwipeBehavior.VERTICAL_REVERSE;
            // A negative velocity (left or up) means forward, and reverse flips it. HORIZONTAL
            // with velocityX -800 goes forward; HORIZONTAL_REVERSE with the same fling goes back.
            boolean forward = (isHorizontalSwipe() ? velocityX : velocityY) < 0 != reverse;
            // Without a circular view the swipe stops at either end instead of wrapping.
            showAdjacentState(forward, !_overlay.circularViewEnabled, _overlay.stateTransitionDuration);
            return true;
        }
    };

    private boolean isHorizontalSwipe() {
        return _overlay.swipeBehavior == MultiStateOverlay.SwipeBehavior.HORIZONTAL || _overlay.swipeBehavior == MultiStateOverlay.SwipeBehavior.HORIZONTAL_REVERSE;
    }

    @Override
    public OnGestureListener getOnGestureListener() {
        return _gestureListener;
    }

    /*
     * IBindableOverlayView Implementation
     */

    @Override
    public Signal<PropertyChange> getPropertyChangeSignal() {
        return _propertyChangeSignal;
    }

    @Override
    public Signal<Event> getEventSignal() {
        return _eventSignal;
    }

    /**
     * A match binding that sets "state" moves to the state named for the match result.
     */
    @Override
    public void handleMatch(final MatchOverlayBinding match, final boolean isMatched) {
        // Only bindings that set "state" are handled; others are ignored here.
        if (STATE_PROPERTY.equals(match.attributeToSet)) {
            final String stateName = isMatched ? match.valueToSetIfMatch : match.valueToSetIfNoMatch;
            // A null name for this match result leaves the state as it is.
            if (stateName != null) {
                _threadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        changeToNamedState(stateName);
                    }
                });
            }
        }
    }

    @Override
    public void registerChildrenForBinding(OverlayBindingActionService bindingActionService) {
        // The children of every state are registered, not only those of the current one.
        for (StateView stateView : _stateViews) {
            stateView.registerChildrenForBinding(bindingActionService);
        }
    }

    @Override
    public void unregisterChildrenForBinding(OverlayBindingActionService bindingActionService) {
        for (StateView stateView : _stateViews) {
            stateView.unregisterChildrenForBinding(bindingActionService);
        }
    }

    /*
     * IOverlayView Implementation
     */

    @Override
    public Article getArticle() {
        return _article;
    }

    @Override
    public MultiStateOverlay getData() {
        return _overlay;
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
    public int getMemoryEstimate(IContentLifecycle.LifecycleState state) {
        // All state views exist at once, so the estimate is the sum over every state.
        int memory = 0;
        for (StateView stateView : _stateViews) {
            memory += stateView.getMemoryEstimate(state);
        }
        return memory;
    }

    @Override
    public boolean setLayerType(int layerType) {
        // Every state is called, with no early exit, and the result is true when at least one
        // state responds.
        boolean responds = false;
        for (StateView stateView : _stateViews) {
            if (stateView.setLayerType(layerType)) {
                responds = true;
            }
        }
        return responds;
    }

    /*
     * IScalableContent Implementation
     */

    @Override
    public void setScalingFactor(float anchorScalingFactor, float currentScalingFactor, Rect viewport, boolean isScalingEnding) {
        // Kept for onMeasure, which scales the overlay bounds by it.
        _scalingFactor = currentScalingFactor;
        for (StateView stateView : _stateViews) {
            stateView.setScalingFactor(anchorScalingFactor, currentScalingFactor, viewport, isScalingEnding);
        }
    }

    @Override
    public void setViewportWhenScaled(Rect viewport, boolean fromCancellation) {
        for (StateView stateView : _stateViews) {
            stateView.setViewportWhenScaled(viewport, fromCancellation);
        }
    }

    /**
     * The states size themselves from this overlay's bounds; this view takes the same size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each state is measured with this view's incoming specs.
        for (StateView stateView : _stateViews) {
            stateView.measure(widthMeasureSpec, heightMeasureSpec);
        }
        // The own size is the overlay bounds times the current scale: bounds of 200 by 100 at 1.5
        // give 300 by 150.
        setMeasuredDimension(Math.round(_overlay.bounds.width() * _scalingFactor), Math.round(_overlay.bounds.height() * _scalingFactor));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (StateView stateView : _stateViews) {
            // All states are stacked at the top left, each at its own measured size.
            stateView.layout(0, 0, stateView.getMeasuredWidth(), stateView.getMeasuredHeight());
        }
    }
}

/*
 * A single shared gesture detector that runs pinch-scale detection alongside ordinary gesture
 * detection, with long press turned off. Every touch event goes to the scale detector first, and
 * while a two-finger scale is in progress the base detector is skipped. It tracks whether a
 * pointer sequence is under way and reports a scaling flag that stays set briefly after the finger
 * lifts. It also keeps a weakly held set of views in motion, which reset clears along with the
 * listener.
 */
package com.cynovia.sitibv.dpp.russianews.collectionview.gesture;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class DpsGestureDetector extends GestureDetector {

    /**
     * Backed by a WeakHashMap, so a view drops out once nothing else references it; every access
     * is synchronized on the set.
     */
    private final Set<View> _viewsInMotion;
    private boolean _dpsHandlingPointer;

    private boolean _isScaling;

    private DpsGestureListener _gestureListener;
    private DpsScaleGestureDetector _scaleGestureDetector;

    // Shared so that a pending reset posted on ACTION_UP can be cancelled on the next ACTION_DOWN.
    private final Handler _uiHandler = new Handler(Looper.getMainLooper());

    private Runnable _resetIsScaling = new Runnable() {
        @Override
        public void run() {
            DpsGestureDetector.this._isScaling = false;
        }
    };

    @Inject
    public DpsGestureDetector(Context context, DpsGestureListener listener) {
        super(context, listener);

        _dpsHandlingPointer = false;
        _isScaling = false;
        _viewsInMotion = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());

        if (listener == null) {
            throw new IllegalArgumentException("Listener must not be null.");
        }

        setIsLongpressEnabled(false);
        _gestureListener = listener;
        _scaleGestureDetector = new DpsScaleGestureDetector(context, _gestureListener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean value = false;
        // The scale detector sees every event, even those the base detector skips, so it can
        // follow the pinch from its first pointer.
        _scaleGestureDetector.onTouchEvent(ev);
        boolean scaleInProgress = _scaleGestureDetector.isInProgress();

        // Only exactly two pointers count as scaling; with a third finger down, events go back to
        // the base detector.
        if (scaleInProgress && ev.getPointerCount() == 2) {
            _isScaling = true;
            value = true;
        } else {
            value |= super.onTouchEvent(ev);
        }

        int action = ev.getActionMasked();
        Handler uiHandler = _uiHandler;
        if (action == MotionEvent.ACTION_DOWN) {
            _dpsHandlingPointer = true;
            _isScaling = false;
            uiHandler.removeCallbacks(_resetIsScaling);
        } else if (action == MotionEvent.ACTION_UP) {
            value |= _gestureListener.onUp(ev);
            _dpsHandlingPointer = false;
            // The flag clears 100 ms after the last finger lifts, unless a new ACTION_DOWN cancels
            // the reset first; ACTION_CANCEL posts no reset, so the flag stays set until the next
            // down.
            uiHandler.postDelayed(_resetIsScaling, 100);
        } else if (action == MotionEvent.ACTION_CANCEL) {
            _dpsHandlingPointer = false;
        }

        return value;
    }

    public boolean isDpsHandlingPointer() {
        return _dpsHandlingPointer;
    }

    public void setDpsHandlingPointer(boolean newValue) {
        _dpsHandlingPointer = newValue;
    }

    public boolean isScaling() {
        return _isScaling;
    }

    public void addViewInMotion(View view) {
        synchronized (_viewsInMotion) {
            _viewsInMotion.add(view);
        }
    }

    public void removeViewInMotion(View view) {
        synchronized (_viewsInMotion) {
            _viewsInMotion.remove(view);
        }
    }

    public void reset() {
        synchronized (_viewsInMotion) {
            _viewsInMotion.clear();
        }
        _gestureListener.reset();
    }
}

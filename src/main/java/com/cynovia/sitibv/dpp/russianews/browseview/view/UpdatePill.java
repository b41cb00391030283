/*
 * Turns gestures delivered through HasOnGestureListener into clicks and forwards each click to an
 * attached view controller. The gesture listener returns true for down and up events, marking them
 * handled. A single tap calls performClick, which runs the click listener installed in the
 * constructor. That listener reports the pill to the controller only when one has been set.
 */
package com.cynovia.sitibv.dpp.russianews.browseview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.collectionview.controller.AbstractEntityViewController;
import com.cynovia.sitibv.dpp.russianews.collectionview.gesture.HasOnGestureListener;
import com.cynovia.sitibv.dpp.russianews.collectionview.gesture.OnGestureListener;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;

import javax.inject.Inject;

/**
 * A tappable update pill that forwards taps to its view controller.
 */
public class UpdatePill extends FrameLayout implements HasOnGestureListener {

    @Inject BackgroundExecutor _executor;

    private AbstractEntityViewController _viewController;
    private OnGestureListener _gestureListener;

    public UpdatePill(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Injection fills _executor before the click and gesture listeners are installed.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        addOnClickListener();

        _gestureListener = new OnGestureListener.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onUp(MotionEvent ev) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // trigger the OnClickListener set in addOnClickListener()
                performClick();
                // Returning true marks the tap as consumed once the click listener has run.
                return true;
            }
        };
    }

    /**
     * May be left null or set later; a tap before any controller is set does nothing.
     */
    public void setViewController(AbstractEntityViewController viewController) {
        _viewController = viewController;
    }

    private void addOnClickListener() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != _viewController) {
                    _viewController.onUpdatePillTapped(UpdatePill.this);
                }
            }
        });
    }

    @Override
    public OnGestureListener getOnGestureListener() {
        return _gestureListener;
    }
}

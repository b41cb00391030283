/*
 * Presents one offer as a clickable row that starts a purchase of the attached content element.
 * init must supply the element, offer, gesture flag and executor before a click can purchase
 * anything; without an offer or element the click only logs an error. Taps can arrive two ways:
 * through the view's own click handling, or, when custom gestures are enabled, through the gesture
 * listener's single tap, which calls performClick and so reaches the same click listener.
 */
package com.cynovia.sitibv.dpp.russianews.collectionview.paywall;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.collectionview.gesture.HasOnGestureListener;
import com.cynovia.sitibv.dpp.russianews.collectionview.gesture.OnGestureListener;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.entitlement.Offer;
import com.cynovia.sitibv.dpp.russianews.model.ContentElement;
import com.cynovia.sitibv.dpp.russianews.utils.DpsActivity;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;

public class OfferItemView extends LinearLayout implements HasOnGestureListener {
    private Offer _offer = null;
    private ContentElement<?> _element = null;
    private boolean _customGesturesEnabled = true;
    private BackgroundExecutor _executor = null;

    private final OnGestureListener.SimpleOnGestureListener _gestureListener = new OnGestureListener.SimpleOnGestureListener() {
        // Returning true for the down event claims the gesture, so the later single tap is
        // delivered to this listener.
        @Override public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override public boolean onSingleTapUp(MotionEvent event) {
            return performClick();
        }
    };

    /** Constructor */
    public OfferItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                final Activity activity = MainApplication.getCurrentActivity();
                // The current activity is taken at click time and must be a DpsActivity, since the
                // purchase call needs one.
                if (_offer != null && _element != null && activity instanceof DpsActivity) {
                    // Purchase.
                    _executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // The purchase runs on the background executor rather than the UI
                            // thread.
                            _element.purchase(_offer.id, (DpsActivity) activity);
                        }
                    });
                } else {
                    DpsLog.e(DpsLogCategory.PURCHASING, "Missing required data for purchase.");
                }
            }
        });
    }

    /**
     * Called each time a recycled row is bound, replacing all four values from the previous offer.
     */
    public void init(ContentElement<?> element, Offer offer, boolean customGesturesEnabled, BackgroundExecutor executor) {
        _element = element;
        _offer = offer;
        _customGesturesEnabled = customGesturesEnabled;
        _executor = executor;
    }

    @Override
    public OnGestureListener getOnGestureListener() {
        return _gestureListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With custom gestures on, the view's own touch handling is bypassed and taps reach the
        // click listener only through the gesture listener.
        if (_customGesturesEnabled) {
            return false;
        } else {
            return super.onTouchEvent(event);
        }
    }
}

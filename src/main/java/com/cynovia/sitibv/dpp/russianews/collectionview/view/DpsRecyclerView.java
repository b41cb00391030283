/*
 * A RecyclerView that, while custom gestures are on, leaves touches to an OnGestureListener
 * instead of its own onTouchEvent. The listener, exposed through getOnGestureListener, locks each
 * gesture to horizontal or vertical on its first scroll, and only vertical gestures move the list,
 * through scrollBy. The part of a vertical scroll that runs past the top or bottom is handed off,
 * and it is taken back once the gesture reverses past the handoff point. trackScroll is an empty
 * hook that runs when a vertical gesture ends.
 */
package com.cynovia.sitibv.dpp.russianews.collectionview.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.cynovia.sitibv.dpp.russianews.collectionview.gesture.HasOnGestureListener;
import com.cynovia.sitibv.dpp.russianews.collectionview.gesture.OnGestureListener;

public abstract class DpsRecyclerView extends RecyclerView implements HasOnGestureListener {
	private boolean _customGesturesEnabled = true;

	public DpsRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);

		setClickable(true);
	}

    /**
     * True when the content is longer than the visible area; an equal range and extent means
     * everything fits.
     */
    protected boolean canScrollVertically() { return computeVerticalScrollRange() != computeVerticalScrollExtent(); }

	protected void trackScroll() {}
	
	public void setCustomGesturesEnabled(boolean enabled) {
		_customGesturesEnabled = enabled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false leaves the event unconsumed, so the custom listener handles it.
		if (_customGesturesEnabled) {
			// touch handling is left to the custom gesture listener
			return false;
		} else {
			return super.onTouchEvent(event);
		}
	}

	private final OnGestureListener _gestureListener = new OnGestureListener.SimpleOnGestureListener() {
		// State for one gesture, reset in onDown.
		private boolean inScrollVerticalState = false;
		private boolean inScrollHorizontalState = false;

		// Running sum of y deltas since the handoff.
		private int verticalHandoffDistance = 0;
		private boolean hasHandedOffScroll = false;
		// True when the handoff happened while scrolling with a negative y.
		private boolean handoffUp = false;

		@Override
		public boolean onDown(MotionEvent ev) {
			inScrollVerticalState = false;
			inScrollHorizontalState = false;

			hasHandedOffScroll = false;
			verticalHandoffDistance = 0;

			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent ev) {
			// always consume single tap
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			boolean consumedEvent = false;

			// The fling uses the negated y velocity; it is skipped on horizontal gestures and when
			// the content fits.
			if(canScrollVertically() && !inScrollHorizontalState) {
				consumedEvent = fling(0, (int)-velocityY);
			}

			return consumedEvent;
		}

		@Override
		public boolean onUp(MotionEvent ev) {
			if(inScrollVerticalState) {
				trackScroll();
			}

			// always consume onUp
			return true;
		}

		@Override
		public ScrollDescriptor canScroll(Vector2D scrollDelta) {
			ScrollDescriptor sd = null;

			// Direction is fixed on the first call and ties go vertical: a delta of (5,5) starts a
			// vertical gesture.
			if(!inScrollHorizontalState && !inScrollVerticalState) {
				if(Math.abs(scrollDelta.x) > Math.abs(scrollDelta.y)) {
					inScrollHorizontalState = true;
				} else {
					inScrollVerticalState = true;
				}
			}

			// After a handoff, null is returned so the whole delta goes elsewhere until
			// allowScroll takes it back.
			if(!hasHandedOffScroll) {
				sd = new ScrollDescriptor();

				if(!hasHandedOffScroll) {
					if(inScrollHorizontalState) {
						// A horizontal gesture copies only the y component, so it never triggers a
						// handoff.
						sd.delta.y = scrollDelta.y;
					} else {
						int currentPosition = computeVerticalScrollOffset();
						int maxPosition = computeVerticalScrollRange() - computeVerticalScrollExtent();
						sd.delta.x = scrollDelta.x;

						if(scrollDelta.y > 0) {
							// Clamped to the distance left. At offset 900 with range 1800 and extent
							// 800, a delta of 300 becomes 100.
							sd.delta.y = Math.min(scrollDelta.y, maxPosition - currentPosition);
						} else {
							// Upward motion stops at the current offset: at offset 50, a delta of
							// -120 becomes -50.
							sd.delta.y = Math.max(scrollDelta.y, currentPosition * -1);
						}
					}

					// Any clamping means the list has reached an end, so the handoff begins and
					// its direction is recorded.
					if(sd.delta.y != scrollDelta.y) {
						hasHandedOffScroll = true;

						if(scrollDelta.y > 0) {
							handoffUp = false;
						} else {
							handoffUp = true;
						}
					}

					// consumed and delta are the same object.
					sd.consumed = sd.delta;
				}

				// When nothing is claimed, null is returned.
				if(sd.consumed.equals(0, 0)) {
					sd = null;
				}
			}

			return sd;
		}

		@Override
		public Vector2D allowScroll(Vector2D scrollDelta) {
			Vector2D allowedScroll = scrollDelta;

			if(hasHandedOffScroll) {
				// With handoffUp true, deltas of -30 then +50 sum to +20, so the handoff ends and
				// the allowed y becomes 50 - 20 = 30.
				verticalHandoffDistance += scrollDelta.y;

				if((handoffUp && verticalHandoffDistance > 0) || (!handoffUp && verticalHandoffDistance < 0)) {
					hasHandedOffScroll = false;

					allowedScroll = new Vector2D(scrollDelta.x, scrollDelta.y - verticalHandoffDistance);
					verticalHandoffDistance = 0;
				}
			}

			return allowedScroll;
		}

		@Override
		public Vector2D doScroll(Vector2D scrollDelta, Vector2D scroll, ScrollDescriptor scrollDescriptor) {
			Vector2D usedScroll = scrollDelta;

			// Horizontal gestures move nothing here but still report the full delta as used.
			if(inScrollVerticalState) {
				scrollBy(0, scrollDelta.y);
			}

			return usedScroll;
		}
	};
	
	@Override
	public OnGestureListener getOnGestureListener() {
		return _gestureListener;
	}
}

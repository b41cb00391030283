package com.cynovia.sitibv.dpp.russianews.collectionview.gesture;

import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.GestureDetector;
import android.view.MotionEvent;

public interface OnGestureListener
{
	/**
	 * Do stuff when user starts touching the screen.
	 */

	boolean onDown(MotionEvent ev);

	/**
	 * Show the user we recognize the gesture. Just TouchDown for immediate
	 * feedback.
	 */
	void onShowPress(MotionEvent ev);

	/**
	 * Handle a single tap.
	 */
	boolean onSingleTapUp(MotionEvent ev);

	/**
	 * Handle a long press.
	 */
	void onLongPress(MotionEvent ev);

	/**
	 * Send Cancel event.
	 */
	void onCancel();

	/**
	 * Do stuff when user stops touching screen.
	 */
	boolean onUp(MotionEvent ev);

	/**
	 * Decide if we really want to scroll.
	 */
	ScrollDescriptor canScroll(Vector2D keepedScroll);

	/**
	 * Implement moving the view here.
	 * 
	 * @param delta
	 *            The movement the user wants (scroll point + gestureDelta)
	 * @param keepedScroll
	 *            The movement the user gets
	 * @param canScroll
	 *            The movement we predicted
	 * @return The amount scrolled in this cycle
	 */
	Vector2D doScroll(Vector2D delta, Vector2D keepedScroll, ScrollDescriptor canScroll);

	/**
	 * Override scrolldistance here.
	 * 
	 * @param scrollDistance
	 *            The amount the user wants the view to scroll
	 * @return The amount the user is allowed to scroll the view.
	 */
	Vector2D allowScroll(Vector2D scrollDistance);

	/**
	 * Handle flingings, i.e. accelerating the user's scroll
	 */
	boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

	/**
	 * Consumed and remaining scroll vectors
	 */
	class ScrollDescriptor
	{
		public Vector2D consumed;
		public Vector2D delta;

		/**
		 * Both vectors start as zero vectors, never null, on construction.
		 */
		public ScrollDescriptor()
		{
			super();
			consumed = new Vector2D(0, 0);
			delta = new Vector2D(0, 0);
		}
	}

	/**
	 * Point with its own Parcelable creator
	 */
	class Vector2D extends Point
	{
		public Vector2D(int x, int y)
		{
			super(x, y);
		}

		/**
		 * Copies the coordinates, so later changes to v do not affect this vector.
		 */
		public Vector2D(Vector2D v)
		{
			super(v.x, v.y);
		}

		/**
		 * Hides Point.CREATOR so that unparcelling gives a Vector2D instead of a plain Point.
		 */
		public static final Parcelable.Creator<Vector2D> CREATOR = new Parcelable.Creator<Vector2D>()
																 {
																	 public Vector2D createFromParcel(Parcel in)
																	 {
																		 // readFromParcel overwrites x and y, so these zeros
																		 // are only placeholders.
																		 Vector2D v = new Vector2D(0, 0);
																		 v.readFromParcel(in);
																		 return v;
																	 }

																	 public Vector2D[] newArray(int size)
																	 {
																		 return new Vector2D[size];
																	 }
																 };
	}

	/**
	 * A base class where every handler does nothing or returns false, so subclasses override only
	 * what they need. It also serves as a double-tap listener.
	 */
	class SimpleOnGestureListener implements GestureDetector.OnDoubleTapListener, OnGestureListener
	{
		@Override
		public boolean onUp(MotionEvent ev)
		{
			return false;
		}

		@Override
		public ScrollDescriptor canScroll(Vector2D keepedScroll)
		{
			// By default this predicts nothing and returns null, not an empty ScrollDescriptor.
			return null;
		}

		@Override
		public Vector2D allowScroll(Vector2D scrollDistance)
		{
			// By default the whole requested distance is allowed, and the same instance is
			// returned.
			return scrollDistance;
		}

		@Override
		public Vector2D doScroll(Vector2D delta, Vector2D keepedScroll, ScrollDescriptor canScroll)
		{
			// By default this reports null, not a zero vector, as the amount scrolled.
			return null;
		}

		@Override
		public void onCancel()
		{

		}

		@Override
		public boolean onDown(MotionEvent e)
		{
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e)
		{

		}

		@Override
		public boolean onSingleTapUp(MotionEvent e)
		{
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e)
		{

		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
			return false;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e)
		{
			return false;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e)
		{
			return false;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e)
		{
			return false;
		}
	}
}

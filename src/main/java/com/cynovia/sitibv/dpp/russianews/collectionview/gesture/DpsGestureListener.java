package com.cynovia.sitibv.dpp.russianews.collectionview.gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.cynovia.sitibv.dpp.russianews.collectionview.gesture.OnGestureListener.ScrollDescriptor;
import com.cynovia.sitibv.dpp.russianews.collectionview.gesture.OnGestureListener.Vector2D;
import com.cynovia.sitibv.dpp.russianews.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Routes the gestures of the central DpsGestureDetector to the custom views.
 *
 * On down, the views under the pointer are looked up from the root: at each level the topmost
 * visible child that contains the raw screen point is entered, and a child whose subtree holds no
 * listener lets the next child below it be tried. The deepest view with a listener and all its
 * ancestors form the gesture's targets, innermost first. A view's listeners are the ones its
 * HasOnGestureListener / HasOnDoubleTapListener supply, or the view itself when it implements
 * OnGestureListener / OnDoubleTapListener directly. The external listener always comes last.
 *
 * - onDown goes to every target. The listeners that return true claim the gesture; only they get
 *   the later callbacks.
 * - onShowPress, onLongPress, onUp and onCancel go to every claiming listener.
 * - onSingleTapUp and onFling bubble outward until one returns true.
 * - Scrolling: each claiming listener may cut the scroll in allowScroll, then every one of them is
 *   asked canScroll with the whole allowed vector. Innermost first, each one that answers is given
 *   its consumed part and its delta, both cut to what inner listeners left over, through doScroll.
 *   A delta smaller than the one offered tells a listener that another consumer took part of it.
 * - onSingleTapConfirmed, onDoubleTap and onDoubleTapEvent bubble outward through the double-tap
 *   listeners of the claiming views and the external listener. A tap consumed in onSingleTapUp is
 *   not confirmed again.
 */
@Singleton
public class DpsGestureListener implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener
{
	private View _root = null;
	private OnGestureListener.SimpleOnGestureListener _externalListener = null;

	/**
	 * Views under the current gesture, innermost first.
	 */
	private final List<View> _targetViews = new ArrayList<View>();

	/**
	 * Listeners that claimed the current gesture in onDown, innermost first.
	 */
	private final List<OnGestureListener> _claimingListeners = new ArrayList<OnGestureListener>();
	private final List<GestureDetector.OnDoubleTapListener> _doubleTapListeners = new ArrayList<GestureDetector.OnDoubleTapListener>();

	/**
	 * True from onDown until onUp. A down that arrives while it is still set cancels the old gesture.
	 */
	private boolean _isGestureActive = false;
	private boolean _isTapHandled = false;

	/**
	 * Fractions of a pixel left over from earlier scroll events, so slow drags are not lost.
	 */
	private float _scrollRemainderX = 0;
	private float _scrollRemainderY = 0;

	@Inject
	public DpsGestureListener()
	{
	}

	/**
	 * The view that targets are searched from, usually the window's decor view.
	 */
	public void setRoot(View root)
	{
		_root = root;
	}

	/**
	 * Gets every gesture after the views, whatever they returned.
	 */
	public void setExternalOnGestureListener(OnGestureListener.SimpleOnGestureListener listener)
	{
		_externalListener = listener;
	}

	/**
	 * Cancels a gesture in progress and forgets its targets.
	 */
	public void reset()
	{
		cancelActiveGesture();
		_targetViews.clear();
		_doubleTapListeners.clear();
	}

	/**
	 * Views under the current gesture, innermost first. Read by the scale detector.
	 */
	List<View> getTargetViews()
	{
		return _targetViews;
	}

	@Override
	public boolean onDown(MotionEvent e)
	{
		cancelActiveGesture();

		_targetViews.clear();
		_doubleTapListeners.clear();
		_isTapHandled = false;
		_scrollRemainderX = 0;
		_scrollRemainderY = 0;

		if (_root != null && UiUtils.childViewVisibilityTest(_root))
		{
			findTargets(_root, e.getRawX(), e.getRawY());
		}

		boolean consumed = false;
		for (View view : _targetViews)
		{
			OnGestureListener listener = getGestureListener(view);
			GestureDetector.OnDoubleTapListener doubleTapListener = getDoubleTapListener(view);
			boolean claimed = false;

			if (listener != null && listener.onDown(e))
			{
				_claimingListeners.add(listener);
				claimed = true;
			}

			// A view without a gesture listener can still take taps through its double-tap listener.
			if (doubleTapListener != null && (claimed || listener == null))
			{
				_doubleTapListeners.add(doubleTapListener);
			}
			consumed |= claimed;
		}

		if (_externalListener != null)
		{
			if (_externalListener.onDown(e))
			{
				_claimingListeners.add(_externalListener);
				consumed = true;
			}
			_doubleTapListeners.add(_externalListener);
		}

		_isGestureActive = true;
		return consumed;
	}

	@Override
	public void onShowPress(MotionEvent e)
	{
		for (OnGestureListener listener : _claimingListeners)
		{
			listener.onShowPress(e);
		}
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e)
	{
		for (OnGestureListener listener : _claimingListeners)
		{
			if (listener.onSingleTapUp(e))
			{
				_isTapHandled = true;
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		_scrollRemainderX += distanceX;
		_scrollRemainderY += distanceY;
		Vector2D wanted = new Vector2D((int) _scrollRemainderX, (int) _scrollRemainderY);
		_scrollRemainderX -= wanted.x;
		_scrollRemainderY -= wanted.y;

		if ((wanted.x == 0 && wanted.y == 0) || _claimingListeners.isEmpty())
		{
			return false;
		}

		Vector2D allowed = wanted;
		for (OnGestureListener listener : _claimingListeners)
		{
			Vector2D result = listener.allowScroll(new Vector2D(allowed));
			if (result != null)
			{
				allowed = result;
			}
		}

		List<ScrollDescriptor> offers = new ArrayList<ScrollDescriptor>(_claimingListeners.size());
		for (OnGestureListener listener : _claimingListeners)
		{
			offers.add(listener.canScroll(new Vector2D(allowed)));
		}

		boolean scrolled = false;
		Vector2D remaining = new Vector2D(allowed);
		for (int i = 0; i < offers.size(); i++)
		{
			ScrollDescriptor offer = offers.get(i);
			if (offer == null)
			{
				continue;
			}

			Vector2D granted = cut(offer.consumed, remaining);
			Vector2D delta = cut(offer.delta, remaining);
			remaining.set(remaining.x - granted.x, remaining.y - granted.y);

			_claimingListeners.get(i).doScroll(delta, granted, offer);
			scrolled = true;
		}

		return scrolled;
	}

	@Override
	public void onLongPress(MotionEvent e)
	{
		for (OnGestureListener listener : _claimingListeners)
		{
			listener.onLongPress(e);
		}
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		for (OnGestureListener listener : _claimingListeners)
		{
			if (listener.onFling(e1, e2, velocityX, velocityY))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Called by the detector on every ACTION_UP. It ends the gesture for all claiming listeners.
	 */
	public boolean onUp(MotionEvent ev)
	{
		boolean consumed = false;
		for (OnGestureListener listener : _claimingListeners)
		{
			consumed |= listener.onUp(ev);
		}
		_claimingListeners.clear();
		_isGestureActive = false;
		return consumed;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e)
	{
		if (_isTapHandled)
		{
			return false;
		}

		for (GestureDetector.OnDoubleTapListener listener : _doubleTapListeners)
		{
			if (listener.onSingleTapConfirmed(e))
			{
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e)
	{
		for (GestureDetector.OnDoubleTapListener listener : _doubleTapListeners)
		{
			if (listener.onDoubleTap(e))
			{
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e)
	{
		for (GestureDetector.OnDoubleTapListener listener : _doubleTapListeners)
		{
			if (listener.onDoubleTapEvent(e))
			{
				return true;
			}
		}
		return false;
	}

	private void cancelActiveGesture()
	{
		if (_isGestureActive)
		{
			for (OnGestureListener listener : _claimingListeners)
			{
				listener.onCancel();
			}
		}
		_claimingListeners.clear();
		_isGestureActive = false;
	}

	/**
	 * Adds the deepest view with a listener under the point and its ancestors up to view, innermost
	 * first. Returns false, adding nothing, when no view of the subtree has a listener.
	 */
	private boolean findTargets(View view, float rawX, float rawY)
	{
		if (view instanceof ViewGroup)
		{
			ViewGroup group = (ViewGroup) view;
			for (int i = group.getChildCount() - 1; i >= 0; i--)
			{
				View child = group.getChildAt(i);
				if (UiUtils.childViewVisibilityTest(child) && UiUtils.childViewHitTest(child, rawX, rawY)
						&& findTargets(child, rawX, rawY))
				{
					_targetViews.add(view);
					return true;
				}
			}
		}

		if (hasListener(view))
		{
			_targetViews.add(view);
			return true;
		}
		return false;
	}

	static boolean hasListener(View view)
	{
		return getGestureListener(view) != null || getDoubleTapListener(view) != null
				|| DpsScaleGestureDetector.getScaleListener(view) != null;
	}

	static OnGestureListener getGestureListener(View view)
	{
		if (view instanceof HasOnGestureListener)
		{
			return ((HasOnGestureListener) view).getOnGestureListener();
		}
		return view instanceof OnGestureListener ? (OnGestureListener) view : null;
	}

	static GestureDetector.OnDoubleTapListener getDoubleTapListener(View view)
	{
		if (view instanceof HasOnDoubleTapListener)
		{
			return ((HasOnDoubleTapListener) view).getOnDoubleTapListener();
		}
		return view instanceof GestureDetector.OnDoubleTapListener ? (GestureDetector.OnDoubleTapListener) view : null;
	}

	/**
	 * Cuts each axis of a vector to what is left of the same sign: (30, -5) against (10, 20) gives
	 * (10, 0). A null vector gives zero.
	 */
	private static Vector2D cut(Vector2D vector, Vector2D left)
	{
		if (vector == null)
		{
			return new Vector2D(0, 0);
		}
		return new Vector2D(cutAxis(vector.x, left.x), cutAxis(vector.y, left.y));
	}

	private static int cutAxis(int value, int left)
	{
		if (value > 0 && left > 0)
		{
			return Math.min(value, left);
		}
		if (value < 0 && left < 0)
		{
			return Math.max(value, left);
		}
		return 0;
	}
}

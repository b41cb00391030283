package com.cynovia.sitibv.dpp.russianews.collectionview.gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Pinch detection for the central detector. A pinch goes to the views under the current gesture, as
 * found by the DpsGestureListener: innermost first, the first scale listener that accepts
 * onScaleBegin gets the rest of the pinch. A view's scale listener is the one its
 * HasOnScaleGestureListener supplies, or the view itself when it implements OnScaleGestureListener.
 * Only two-pointer pinches count; the double-tap-and-drag quick scale is off.
 */
public class DpsScaleGestureDetector
{
	private final DpsGestureListener _gestureListener;
	private final ScaleGestureDetector _detector;
	private ScaleGestureDetector.OnScaleGestureListener _target = null;

	private final ScaleGestureDetector.OnScaleGestureListener _router = new ScaleGestureDetector.OnScaleGestureListener()
	{
		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector)
		{
			_target = null;
			for (View view : _gestureListener.getTargetViews())
			{
				ScaleGestureDetector.OnScaleGestureListener listener = getScaleListener(view);
				if (listener != null && listener.onScaleBegin(detector))
				{
					_target = listener;
					return true;
				}
			}
			return false;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector)
		{
			return _target != null && _target.onScale(detector);
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector)
		{
			if (_target != null)
			{
				_target.onScaleEnd(detector);
				_target = null;
			}
		}
	};

	public DpsScaleGestureDetector(Context context, DpsGestureListener gestureListener)
	{
		_gestureListener = gestureListener;
		_detector = new ScaleGestureDetector(context, _router);
		_detector.setQuickScaleEnabled(false);
	}

	public boolean onTouchEvent(MotionEvent ev)
	{
		return _detector.onTouchEvent(ev);
	}

	public boolean isInProgress()
	{
		return _detector.isInProgress();
	}

	static ScaleGestureDetector.OnScaleGestureListener getScaleListener(View view)
	{
		if (view instanceof HasOnScaleGestureListener)
		{
			return ((HasOnScaleGestureListener) view).getOnScaleGestureListener();
		}
		return view instanceof ScaleGestureDetector.OnScaleGestureListener ? (ScaleGestureDetector.OnScaleGestureListener) view : null;
	}
}

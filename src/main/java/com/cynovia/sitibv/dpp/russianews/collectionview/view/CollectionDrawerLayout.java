/*
 * A DrawerLayout whose left drawer can be swiped open only from a strip at the left edge, while
 * other touches go on to the content. onTouchEvent passes a gesture to DrawerLayout when it starts
 * inside the strip or when the left drawer is visible. onInterceptTouchEvent intercepts only while
 * that drawer is visible, opening the drawer refreshes its adapter, and measuring always uses
 * exact specs.
 */
package com.cynovia.sitibv.dpp.russianews.collectionview.view;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;

import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.R;
import com.cynovia.sitibv.dpp.russianews.collectionview.drawer.DrawerAdapter;
import com.cynovia.sitibv.dpp.russianews.collectionview.drawer.DrawerView;

public class CollectionDrawerLayout extends DrawerLayout {
	/**
	 * Strip width in pixels, rounded from a dimension resource; being static, it is read once at
	 * class load, so the application context must exist by then.
	 */
	public static final int SWIPE_OPEN_THRESHOLD = Math.round(MainApplication.getAppContext().getResources().getDimension(R.dimen.drawer_swipe_open_threshold));

	/**
	 * Carries a gesture that began inside the strip through its move events until UP or CANCEL.
	 */
	private boolean _forceConsumeGesture = false;

	public CollectionDrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void openDrawer(int position) {
		super.openDrawer(position);

		// A missing drawer or adapter is skipped without error.
		DrawerView drawerView = (DrawerView)findViewById(R.id.left_drawer);
		if(drawerView != null) {
			DrawerAdapter adapter = drawerView.getDrawerAdapter();
			if(adapter != null) {
				adapter.updateIfNeeded();
			}
		}
	}

	/**
	 * Handle touch event if drawer is opened or if swipe starts within 
	 * SWIPE_OPEN_THRESHOLD of the screen. 
	 * This is to allow the collection drawer to be opened with a swipe without 
	 * changing what gestures are allowed for overview/priority view.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean consumed = false;

		if(ev.getAction() == MotionEvent.ACTION_DOWN && ev.getRawX() < SWIPE_OPEN_THRESHOLD) {
			_forceConsumeGesture = true;
		}

		// With a threshold of 40, a DOWN at x=20 sends the whole gesture to DrawerLayout; a DOWN
		// at x=200 with the drawer closed returns false.
		if(_forceConsumeGesture || isDrawerVisible(Gravity.LEFT)) {
			// The flag clears only after this last event has been passed on below.
			if(ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
				_forceConsumeGesture = false;
			} else {
				_forceConsumeGesture = true;
			}

			super.onTouchEvent(ev);
			consumed = true;
		}

		return consumed;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Focus is requested on every call, even when nothing is intercepted.
		requestFocus();

		if(!isDrawerVisible(Gravity.LEFT)) {
			return false;
		} else {
			return super.onInterceptTouchEvent(ev);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		//Always measure with exact width and height

		int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
		// Only the mode changes and the sizes stay: AT_MOST 1080 becomes EXACTLY 1080, since
		// DrawerLayout rejects specs that are not exact.
		int widthSpecMode = MeasureSpec.EXACTLY;
		int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
		int heightSpecMode = MeasureSpec.EXACTLY;

		widthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSpecSize, widthSpecMode);
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSpecSize, heightSpecMode);

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}

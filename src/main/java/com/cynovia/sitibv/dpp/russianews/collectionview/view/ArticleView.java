/*
 * Hosts an article and forwards the custom gesture callbacks to its ScrollView2D child. The add
 * and remove overrides track that child and count how many exist. onDown decides for each gesture
 * whether the scroll view takes part, and the later scroll, fling, up and cancel callbacks reach
 * it only when it does. When they don't, canScroll and doScroll return null, allowScroll passes
 * the delta through unchanged, and onFling and onUp return false.
 */
package com.cynovia.sitibv.dpp.russianews.collectionview.view;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.cynovia.sitibv.dpp.russianews.collectionview.gesture.OnGestureListener;
import com.cynovia.sitibv.dpp.russianews.content.ScrollView2D;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.utils.UiUtils;

import java.util.concurrent.atomic.AtomicInteger;

public class ArticleView extends EntityView implements OnGestureListener {
	
	/**
	 * Counts ScrollView2D children; only the first one added becomes _scrollView, and any further
	 * one is logged.
	 */
	private AtomicInteger _scrollViewCounter = new AtomicInteger(0);
	private ScrollView2D _scrollView = null;
	/**
	 * Set on each onDown; it gates all forwarding until the next onDown.
	 */
	private boolean _scrollViewReceivedOnDown = false;


	public ArticleView(Activity activity) {
		super(activity);
	}

	
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		
		if(child instanceof ScrollView2D) {
			if(_scrollViewCounter.incrementAndGet() == 1) {
				_scrollView = (ScrollView2D)child;
			} else {
				DpsLog.w(DpsLogCategory.ARTICLE_VIEW, "ArticleView contains more than one ScrollView");
			}
		}
	}
	
	@Override
	public void removeAllViews() {
		super.removeAllViews();
		
		_scrollView = null;
		_scrollViewCounter.set(0);
	}
	
	@Override
	public void removeView(View view) {
		super.removeView(view);
		
		if(view instanceof ScrollView2D) {
			// Clears the tracked reference for any removed ScrollView2D; a nonzero count
			// afterwards is logged.
			_scrollView = null;
			
			if(_scrollViewCounter.decrementAndGet() != 0) {
				DpsLog.w(DpsLogCategory.ARTICLE_VIEW, "ArticleView contains more than one ScrollView");
			}
		}
	}
	
	@Override
	public boolean onSingleTapUp(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean onUp(MotionEvent ev) {
		boolean consumedEvent = false;

		if(_scrollViewReceivedOnDown) {
			// Cleared on up so a later callback without a new onDown is not forwarded.
			_scrollViewReceivedOnDown = false;

			if(_scrollView != null) {
				consumedEvent = _scrollView.onUp(ev);
			}
		}

		return consumedEvent;
	}


	@Override
	public ScrollDescriptor canScroll(com.cynovia.sitibv.dpp.russianews.collectionview.gesture.OnGestureListener.Vector2D scrollDelta) {
		if(_scrollViewReceivedOnDown && _scrollView != null) {
			return _scrollView.canScroll(scrollDelta);
		} else {
			return null;
		}
	}


	@Override
	public Vector2D allowScroll(com.cynovia.sitibv.dpp.russianews.collectionview.gesture.OnGestureListener.Vector2D scrollDelta) {
		if(_scrollViewReceivedOnDown && _scrollView != null) {
			return _scrollView.allowScroll(scrollDelta);
		} else {
			return scrollDelta;
		}
	}

	@Override
	public Vector2D doScroll(Vector2D scrollDelta, Vector2D scroll, ScrollDescriptor scrollDescriptor) { 
		if(_scrollViewReceivedOnDown && _scrollView != null) {
			return _scrollView.doScroll(scrollDelta, scroll, scrollDescriptor);
		} else {
			return null;
		}
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if(_scrollViewReceivedOnDown && _scrollView != null) {
			return _scrollView.onFling(e1, e2, velocityX, velocityY);
		} else {
			return false;
		}
	}

	@Override
	public void onShowPress(MotionEvent ev) {
	}

	@Override
	public boolean onDown(MotionEvent ev) {
		// Forwarding is switched on only when childViewHitTest returns false for the raw screen
		// coordinates; otherwise the flag is cleared so state from the previous gesture does not
		// carry over.
		if(_scrollView != null && !UiUtils.childViewHitTest(_scrollView, ev.getRawX(), ev.getRawY())) {
			_scrollViewReceivedOnDown = true;
			_scrollView.onDown(ev);
		} else {
			_scrollViewReceivedOnDown = false;
		}

		//ArticleView always consumes onDown
		return true;
	}

	@Override
	public void onLongPress(MotionEvent ev) {
	}

	@Override
	public void onCancel() {
		// The flag is not reset here; the next onDown sets it again.
		if(_scrollViewReceivedOnDown && _scrollView != null ) {
			_scrollView.onCancel();
		}
	}
}

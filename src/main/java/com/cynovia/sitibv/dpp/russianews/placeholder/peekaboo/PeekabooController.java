/*
 * Places up to five PeekabooView slots side by side in a strip one fifth as tall as the space
 * offered. Each slot takes one fifth of the width, with a 1 px gap on each side. Slots are ordered
 * far left, near left, in view, near right, far right, and any null slot is skipped in measuring,
 * layout and setMaxSize.
 */
package com.cynovia.sitibv.dpp.russianews.placeholder.peekaboo;

import android.content.Context;
import android.view.ViewGroup;

import com.cynovia.sitibv.dpp.russianews.articlemodel.Dimension;

public class PeekabooController extends ViewGroup {
	private PeekabooView _inView;
	private PeekabooView _nearRight;
	private PeekabooView _nearLeft;
	private PeekabooView _farRight;
	private PeekabooView _farLeft;
	
	protected PeekabooController(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		
		// The strip's own height is a fifth of the height offered. For example, an 800 px offer
		// gives 160 px.
		setMeasuredDimension(width, height / 5);
		// Each child is measured a fifth of the width minus 2, matching the 1 px insets used in
		// onLayout. For example, 1000 px gives 198 px.
		widthMeasureSpec = MeasureSpec.makeMeasureSpec(width / 5 - 2, MeasureSpec.EXACTLY);
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(height / 5, MeasureSpec.EXACTLY);
		
		if( _inView != null ) {
			_inView.measure(widthMeasureSpec, heightMeasureSpec);
		}
		
		if( _nearLeft != null ) {
			_nearLeft.measure(widthMeasureSpec, heightMeasureSpec);
		}
		
		if( _nearRight != null ) {
			_nearRight.measure(widthMeasureSpec, heightMeasureSpec);
		}
		
		if( _farLeft != null ) {
			_farLeft.measure(widthMeasureSpec, heightMeasureSpec);
		}
		
		if( _farRight != null ) {
			_farRight.measure(widthMeasureSpec, heightMeasureSpec);
		}		
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if ( _inView != null ) {
			// For a measured width of 1000, the center slot spans 401 to 599. Near left spans 201
			// to 399, near right 601 to 799, far left 1 to 199, and far right 801 to 999.
			_inView.layout((getMeasuredWidth() *2) / 5 + 1, 0, (getMeasuredWidth() *3) / 5 - 1, getMeasuredHeight());
		}
		
		if( _nearRight != null ) {
			_nearRight.layout((getMeasuredWidth() *3) / 5 + 1, 0, (getMeasuredWidth() *4) / 5 - 1, getMeasuredHeight());
		}
		
		if( _nearLeft != null ) {
			_nearLeft.layout((getMeasuredWidth() *1) / 5 + 1, 0, (getMeasuredWidth() *2) / 5 - 1, getMeasuredHeight());
		}
		
		if( _farLeft != null ) {
			_farLeft.layout(1, 0, (getMeasuredWidth() *1) / 5 - 1, getMeasuredHeight());
		}
		
		if( _farRight != null ) {
			_farRight.layout((getMeasuredWidth() *4) / 5 + 1, 0, getMeasuredWidth() - 1, getMeasuredHeight());
		}		
	}

	/**
	 * Any slot left null is skipped.
	 */
	public void setMaxSize(Dimension maxDimension) {
		// The same maximum size goes to every present slot. PeekabooView needs it before it can
		// draw a content snapshot.
		if( _inView != null ) _inView.setMaxSize(maxDimension);
		if( _nearRight != null ) _nearRight.setMaxSize(maxDimension);
		if( _nearLeft != null ) _nearLeft.setMaxSize(maxDimension);
		if( _farRight != null ) _farRight.setMaxSize(maxDimension);
		if( _farLeft != null ) _farLeft.setMaxSize(maxDimension);
	}
}

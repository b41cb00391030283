package com.cynovia.sitibv.dpp.russianews.collectionview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Root view of one collection element on the collection's pager: the browse page or an article.
 * Its controller stacks the content, splash screen, paywall and update pill in it, so it is a
 * FrameLayout and its children get margin layout params.
 */
public class EntityView extends FrameLayout {

	public EntityView(Context context) {
		super(context);
	}

	/**
	 * Used when the view is inflated from a layout.
	 */
	public EntityView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

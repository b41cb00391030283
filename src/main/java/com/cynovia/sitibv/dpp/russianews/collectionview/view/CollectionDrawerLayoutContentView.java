/*
 * Builds the accessibility child list only from children whose visibility is VISIBLE, so hidden
 * and gone children and everything beneath them are left out, while layout and drawing stay plain
 * FrameLayout.
 */
package com.cynovia.sitibv.dpp.russianews.collectionview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * Extension of FrameLayout that only exposes its visible children to accessibility services.
 */
public class CollectionDrawerLayoutContentView extends FrameLayout {

	public CollectionDrawerLayoutContentView(Context context) {
		super(context);
	}

	public CollectionDrawerLayoutContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CollectionDrawerLayoutContentView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	@Override
	public void addChildrenForAccessibility(ArrayList<View> childrenForAccessibility) {
		final int childCount = getChildCount(); 
		// Walks from the last child to the first, and each visible child adds its own
		// accessibility children rather than being added itself.
		for (int i = childCount - 1; i >= 0; i--) {
            final View child = getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
            	child.addChildrenForAccessibility(childrenForAccessibility);
            }    
         }
	}

}

package com.cynovia.sitibv.dpp.russianews.collectionview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Root view of a collection fragment, inflated from the collection fragment layout. It holds the
 * collection's pages and, on top of them, the shared-element transition placeholder.
 */
public class CollectionView extends FrameLayout {

	public CollectionView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

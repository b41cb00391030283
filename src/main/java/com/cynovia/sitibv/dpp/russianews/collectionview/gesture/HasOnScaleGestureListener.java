/*
 * Lets an implementer hand out a ScaleGestureDetector scale listener on request.
 */
package com.cynovia.sitibv.dpp.russianews.collectionview.gesture;

import android.view.ScaleGestureDetector;

public interface HasOnScaleGestureListener
{
	public ScaleGestureDetector.OnScaleGestureListener getOnScaleGestureListener();
}

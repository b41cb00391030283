/*
 * Lets an implementer hand out its own OnGestureListener on request.
 */
package com.cynovia.sitibv.dpp.russianews.collectionview.gesture;

public interface HasOnGestureListener
{
	public OnGestureListener getOnGestureListener();
}

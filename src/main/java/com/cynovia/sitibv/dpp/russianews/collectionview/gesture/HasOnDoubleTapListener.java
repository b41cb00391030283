/*
 * Exposes a GestureDetector double-tap listener from whatever implements it.
 */
package com.cynovia.sitibv.dpp.russianews.collectionview.gesture;

import android.view.GestureDetector;

public interface HasOnDoubleTapListener
{
	public GestureDetector.OnDoubleTapListener getOnDoubleTapListener();
}

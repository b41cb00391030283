package com.cynovia.sitibv.dpp.russianews.collectionview.gesture;

/**
 * Lets an element decide its visibility from how it currently appears.
 */
public interface VisibilityOverrider
{
	/**
	 * Override element visibility depending on the View's optics
	 * 
	 * @return true if the element is visible
	 */
	boolean actingVisible();
}

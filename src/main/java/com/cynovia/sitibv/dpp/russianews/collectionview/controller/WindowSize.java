package com.cynovia.sitibv.dpp.russianews.collectionview.controller;

/**
 * How far one side of the lifecycle window has been used up during a lifecycle pass. The
 * collection view controller walks the entities outward from the focus, gives each the location
 * the window has reached (IN_VIEW, then NEAR, then FAR on that side) and lets the entity take its
 * share through updateWindowSize:
 * <ul>
 * <li>content that fills a whole vertical slice of the window (a web view, a browse page, an
 * article still downloading) moves the window one location out;</li>
 * <li>content that scrolls its own pages within one location (a fit-width PDF article, which
 * places its sub-pages above and below itself) claims only the center location, so it moves the
 * window out only when it is the one in view.</li>
 * </ul>
 * Past the FAR location, or once disabled, the window has no location left.
 */
public class WindowSize
{
	private static final int CENTER = 0;
	private static final int NEAR = 1;
	private static final int FAR = 2;

	private int _depth = CENTER;
	private boolean _disabled = false;

	public void consumeVerticalSlice()
	{
		_depth++;
	}

	public void consumeCenterLocation()
	{
		if (_depth == CENTER)
		{
			_depth = NEAR;
		}
	}

	public void setLocationsToDisabled()
	{
		_disabled = true;
	}

	/**
	 * The location the window has reached on the given side, or null when nothing is left.
	 */
	WindowLocation getLocation(boolean up)
	{
		if (_disabled)
		{
			return null;
		}

		switch (_depth)
		{
			case CENTER:
				return WindowLocation.IN_VIEW;
			case NEAR:
				return up ? WindowLocation.NEAR_UP : WindowLocation.NEAR_DOWN;
			case FAR:
				return up ? WindowLocation.FAR_UP : WindowLocation.FAR_DOWN;
			default:
				return null;
		}
	}
}

package com.cynovia.sitibv.dpp.russianews.collectionview.controller;

import com.cynovia.sitibv.dpp.russianews.content.delegates.IContentLifecycle;

/**
 * The places of the lifecycle window around what the user sees. IN_VIEW is on screen; the NEAR
 * locations are next to it and the FAR ones one step further, on the UP side (before the focus:
 * the previous entity of a collection, the sub-page above in an article) and on the DOWN side
 * (after it). Each location gives its content a lifecycle state, normally its own ring's, and a
 * sub-priority within the window: the DOWN side, where the reader is most likely to go next, loads
 * before the UP side of the same ring.
 * <p>
 * The MemoryManager shrinks the window by setting every location but IN_VIEW to OUTSIDE after an
 * out-of-memory error and undoes that with reset(); while accessibility is on it disables every
 * location but IN_VIEW, and a disabled location reports OUTSIDE. The state is shared by the whole
 * application, so every collection sees the same window.
 */
public enum WindowLocation
{
	FAR_UP(IContentLifecycle.LifecycleState.FAR, 1),
	NEAR_UP(IContentLifecycle.LifecycleState.NEAR, 1),
	IN_VIEW(IContentLifecycle.LifecycleState.IN_VIEW, 0),
	NEAR_DOWN(IContentLifecycle.LifecycleState.NEAR, 0),
	FAR_DOWN(IContentLifecycle.LifecycleState.FAR, 0);

	private final IContentLifecycle.LifecycleState _defaultLifecycleState;
	private final int _subPriority;
	private volatile IContentLifecycle.LifecycleState _lifecycleState;
	private volatile boolean _enabled = true;

	WindowLocation(IContentLifecycle.LifecycleState lifecycleState, int subPriority)
	{
		_defaultLifecycleState = lifecycleState;
		_lifecycleState = lifecycleState;
		_subPriority = subPriority;
	}

	/**
	 * The state that content at this location takes: OUTSIDE while the location is disabled.
	 */
	public IContentLifecycle.LifecycleState getLifecycleState()
	{
		return _enabled ? _lifecycleState : IContentLifecycle.LifecycleState.OUTSIDE;
	}

	public void setLifecycleState(IContentLifecycle.LifecycleState lifecycleState)
	{
		_lifecycleState = lifecycleState;
	}

	/**
	 * Restores the location's own lifecycle state. Whether it is enabled is left alone, since that
	 * follows the accessibility setting.
	 */
	public void reset()
	{
		_lifecycleState = _defaultLifecycleState;
	}

	public void setEnabled(boolean enabled)
	{
		_enabled = enabled;
	}

	/**
	 * Lower values load first among content in the same lifecycle state (see LoadPriority).
	 */
	public int getSubPriorityWithinWindow()
	{
		return _subPriority;
	}
}

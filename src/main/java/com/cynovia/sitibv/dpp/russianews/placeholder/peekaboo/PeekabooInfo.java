/*
 * Holds the mutable state that PeekabooView reads to draw one slot: the controller, its download
 * status and timing, the tracked operation, its window location and its lifecycle state.
 */
package com.cynovia.sitibv.dpp.russianews.placeholder.peekaboo;

import com.cynovia.sitibv.dpp.russianews.collectionview.controller.AbstractEntityViewController;
import com.cynovia.sitibv.dpp.russianews.collectionview.controller.WindowLocation;
import com.cynovia.sitibv.dpp.russianews.content.delegates.IContentLifecycle;
import com.cynovia.sitibv.dpp.russianews.operation.Operation;
import com.cynovia.sitibv.dpp.russianews.operation.OperationProgress;

public class PeekabooInfo {
	public AbstractEntityViewController viewController = null;
	public int currentCollectionSize = 0;
	public boolean downloaded = false;
	/**
	 * A value of 0 in downloadDuration makes PeekabooView show the duration as N/A.
	 */
	public Long downloadStartTime = 0L;
	public Long downloadDuration = 0L;
	public Operation<OperationProgress> operation = null;
	public WindowLocation location = null;
	public IContentLifecycle.LifecycleState state = null;
}

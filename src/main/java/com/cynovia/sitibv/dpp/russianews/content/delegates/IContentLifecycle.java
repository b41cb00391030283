package com.cynovia.sitibv.dpp.russianews.content.delegates;

import com.cynovia.sitibv.dpp.russianews.collectionview.controller.WindowLocation;
import com.cynovia.sitibv.dpp.russianews.content.IContent;
import com.cynovia.sitibv.dpp.russianews.signal.Signal;

/**
 * Lifecycle of content within a collection view: position relative to the viewport, focus,
 * readiness and visibility blockers.
 */
public interface IContentLifecycle {
	void onOutside();
	void onFar(int subPriority, WindowLocation location);
	void onNear(int subPriority, WindowLocation location);
	void onInView();
	void onExitFar();
	void onFocus();
	void onUnfocus();
	LifecycleState getLifecycleState();
	boolean isFocused();
	void setReadyState(ReadyState readyState);
	ReadyState getReadyState();
	void addReadyToDisplayHandler(Signal.Handler<IContent> handler);
	void removeReadyToDisplayHandler(Signal.Handler<IContent> handler);
	boolean addVisibilityBlocker(Object blocker);
	boolean removeVisibilityBlocker(Object blocker);
	Signal<Integer> getChangingVisibilitySignal();

	/**
	 * Any change of ready state dispatches the ready-to-display signal.
	 */
	enum ReadyState {
		NONE,
		PARTIAL,
		FULL
	}

	// OUTSIDE - First state when the instance is created and placed within a collection
	// FAR - The state when the instance has been affected by the first incremental
	//			update of the collection view
	// NEAR - A state closer to the viewport than FAR
	// IN_VIEW - A state on the viewport or close enough to it
	// EXIT_FAR - The state when the instance moved past the the latest FAR incremental
	//			update of the collection view and must be removed

	enum LifecycleState {
		/**
		 * Order matters. Delegates compare ordinal(), so EXIT_FAR ranks below OUTSIDE and each
		 * later constant is closer to the viewport. Reordering changes those checks.
		 */
		EXIT_FAR,
		OUTSIDE,
		FAR,
		NEAR,
		IN_VIEW,
	}
}

/*
 * Tracks where one content item sits relative to the collection viewport, and keeps its load
 * priority, focus flag, ready state and visibility blockers. A controller calls the on* callbacks.
 * Each records the previous state, the new state and the window location, and the FAR, NEAR and
 * IN_VIEW callbacks also refresh the load priority from the new state. Ready-state changes and
 * visibility flips are broadcast through two signals made by the injected factory. Subclasses
 * override the callbacks to load or unload their views after calling up.
 */
package com.cynovia.sitibv.dpp.russianews.content.delegates;

import android.view.View;

import com.cynovia.sitibv.dpp.russianews.collectionview.controller.WindowLocation;
import com.cynovia.sitibv.dpp.russianews.content.IContent;
import com.cynovia.sitibv.dpp.russianews.content.LoadPriority;
import com.cynovia.sitibv.dpp.russianews.signal.Signal;
import com.cynovia.sitibv.dpp.russianews.signal.SignalFactory;

import java.util.HashSet;
import java.util.Set;

public class ContentLifecycleDelegate implements IContentLifecycle {
	/**
	 * Starts at OUTSIDE; every state callback copies the current value into _prevState before
	 * replacing it.
	 */
	protected LifecycleState _state = LifecycleState.OUTSIDE;
	protected LifecycleState _prevState = LifecycleState.OUTSIDE;
	protected WindowLocation _location = null;
	protected LoadPriority _loadPriority;
	protected boolean _isFocused = false;
	/**
	 * Whatever is currently hiding the view; through these methods the view is hidden while the
	 * set holds at least one entry.
	 */
	protected final Set<Object> _visibilityBlockers = new HashSet<>();
	protected ReadyState _readyState = ReadyState.NONE;
	protected final IContent _content;
	protected final LoadPriority.ContentType _contentType;

	private final SignalFactory.SignalImpl<IContent> _readyToDisplaySignal;
	/**
	 * Mirrors the handlers given to the signal, so each handler is added to or removed from the
	 * signal at most once.
	 */
	private final Set<Signal.Handler<IContent>> _readyToDisplayHandlers;
	private final SignalFactory.SignalImpl<Integer> _changingVisibilitySignal;

	public ContentLifecycleDelegate(IContent content, LoadPriority.ContentType contentType, SignalFactory signalFactory) {
		_content = content;
		_contentType = contentType;
		_readyToDisplaySignal = signalFactory.createSignal();
		_readyToDisplayHandlers = new HashSet<>();
		_changingVisibilitySignal = signalFactory.createSignal();
	}

	@Override
	public void onOutside() {
		_prevState = _state;
		_state = LifecycleState.OUTSIDE;
		_location = null;
	}

	@Override
	public void onFar(int subPriority, WindowLocation location) {
		_prevState = _state;
		_state = LifecycleState.FAR;
		_location = location;
		updateLoadPriority(subPriority);
	}

	@Override
	public void onNear(int subPriority, WindowLocation location) {
		_prevState = _state;
		_state = LifecycleState.NEAR;
		_location = location;
		updateLoadPriority(subPriority);
	}

	@Override
	public void onInView() {
		_prevState = _state;
		_state = LifecycleState.IN_VIEW;
		_location = WindowLocation.IN_VIEW;
		updateLoadPriority(0);
	}

	@Override
	public void onExitFar() {
		_prevState = _state;
		_state = LifecycleState.EXIT_FAR;
		_location = null;
		// Leaving the window drops the priority and every ready handler, in both the signal and
		// the mirror set, so later adds register again from scratch.
		_loadPriority = null;
		_readyToDisplaySignal.removeAll();
		_readyToDisplayHandlers.clear();
	}

	@Override
	public void onFocus() {
		_isFocused = true;
	}

	@Override
	public void onUnfocus() {
		_isFocused = false;
	}

	@Override
	public synchronized LifecycleState getLifecycleState() {
		return _state;
	}

	public synchronized WindowLocation getWindowLocation() {
		return _location;
	}

	@Override
	public synchronized boolean isFocused() {
		return _isFocused;
	}

	@Override
	public void setReadyState(ReadyState state) {
		synchronized (this) {
			// Only a real change dispatches: NONE to PARTIAL fires, while PARTIAL to PARTIAL does
			// not. The dispatch runs while this lock is held.
			if (_readyState != state) {
				_readyState = state;
				_readyToDisplaySignal.dispatch(_content);
			}
		}
	}

	public synchronized LoadPriority getLoadPriority() {
		return _loadPriority;
	}

	@Override
	public void addReadyToDisplayHandler(Signal.Handler<IContent> handler) {
		if (_readyToDisplayHandlers.add(handler)) {
			_readyToDisplaySignal.add(handler);
		}
	}

	@Override
	public void removeReadyToDisplayHandler(Signal.Handler<IContent> handler) {
		if (_readyToDisplayHandlers.remove(handler)) {
			_readyToDisplaySignal.remove(handler);
		}
	}

	@Override
	public ReadyState getReadyState() {
		synchronized (this) {
			return _readyState;
		}
	}

	@Override
	public boolean addVisibilityBlocker(Object blocker) {
		boolean changed = true;
		// Only the first blocker hides the view: adding A returns true and hides it, while adding
		// B, or adding A a second time, returns false.
		if (_visibilityBlockers.add(blocker) && _visibilityBlockers.size() == 1) {
			setContentVisibility(blocker, View.INVISIBLE);
		} else {
			changed = false;
		}
		return changed;
	}

	@Override
	public boolean removeVisibilityBlocker(Object blocker) {
		boolean changed = false;
		// Only removing the last blocker shows the view: with A and B held, removing A returns
		// false and removing B returns true. Removing an unknown blocker returns false.
		if (_visibilityBlockers.remove(blocker) && _visibilityBlockers.isEmpty()) {
			setContentVisibility(blocker, View.VISIBLE);
			changed = true;
		}
		return changed;
	}

	// Sets the visibility of the content (via content.getView().setVisibility())
	// and dispatches the change via the _changingVisibilitySignal
	protected void setContentVisibility(Object blocker, int visibility) {
		_content.getView().setVisibility(visibility);
		_changingVisibilitySignal.dispatch(visibility);
	}

	@Override
	public Signal<Integer> getChangingVisibilitySignal() {
		return _changingVisibilitySignal;
	}

	protected void updateLoadPriority(int subPriority) {
		// Reuses the current priority when type, state and sub-priority all match. For example,
		// two onNear(2, ...) calls keep one instance, while a following onFar(2, ...) builds a new
		// one because the state differs.
		if (_loadPriority == null
				|| _loadPriority.getContentType() != _contentType
				|| _loadPriority.getLifecycleState() != _state
				|| _loadPriority.getSubPriority() != subPriority) {
			_loadPriority = new LoadPriority(_contentType, _state, subPriority);
		}
	}
}

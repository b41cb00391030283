/*
 * Drives a web overlay's web view from the collection lifecycle, adding auto-start rules on top of
 * the overlay base class. With auto-start on and a zero delay, reaching NEAR or IN_VIEW loads at
 * once. Otherwise IN_VIEW only marks the item fully ready, and loading waits for onAutoStart.
 * Leaving the window unloads or releases the view and resets auto-start, and all web view work is
 * queued on the UI thread through postExclusively.
 */
package com.cynovia.sitibv.dpp.russianews.content.delegates;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.cynovia.sitibv.dpp.russianews.collectionview.CollectionContext;
import com.cynovia.sitibv.dpp.russianews.collectionview.CollectionFragment;
import com.cynovia.sitibv.dpp.russianews.collectionview.controller.WindowLocation;
import com.cynovia.sitibv.dpp.russianews.content.overlays.OverlayLifecycleDelegate;
import com.cynovia.sitibv.dpp.russianews.content.overlays.web.WebOverlayView;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.signal.SignalFactory;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils;

import java.util.concurrent.Executor;

public class WebOverlayLifecycleDelegate extends OverlayLifecycleDelegate {
	private final WebOverlayView _webOverlayView;
	private final boolean _shouldAutoStart;
	private final int _autoStartDelay;
	private final CollectionFragment _fragment;
	private final ThreadUtils _threadUtils;

	WebOverlayLifecycleDelegate(WebOverlayView webOverlayView,
									   boolean shouldAutoStart,
									   int autoStartDelay,
									   CollectionContext collectionContext,
									   Executor executor,
									   SignalFactory signalFactory,
									   ThreadUtils threadUtils) {
		super(webOverlayView,
			  shouldAutoStart,
			  autoStartDelay,
			  collectionContext,
			  executor,
			  signalFactory);

		_webOverlayView = webOverlayView;
		_autoStartDelay = autoStartDelay;
		_shouldAutoStart = shouldAutoStart;
		_fragment = collectionContext.getFragment();
		_threadUtils = threadUtils;
	}

	@Override
	protected boolean canAutoStart() {
		// Auto-start needs the item to be in view and focused, with no blockers or only the
		// overlay view itself blocking. A single blocker that is any other object prevents it.
		return _state == IContentLifecycle.LifecycleState.IN_VIEW
				&& _isFocused
				&& (_visibilityBlockers.isEmpty()
					|| (_visibilityBlockers.size() == 1 && _visibilityBlockers
							.contains(_webOverlayView)));
	}

	@Override
	public void onInView() {
		super.onInView();
		DpsLog.d(DpsLogCategory.WEBVIEW, "onInView()");
		if (_shouldAutoStart && _autoStartDelay == 0) {
			loadContent();
		} else {
			// Without immediate auto-start nothing is loaded here; marking FULL dispatches the
			// ready signal if the ready state changed.
			setReadyState(IContentLifecycle.ReadyState.FULL);
		}
	}

	@Override
	public void onNear(int subPriority, WindowLocation location) {
		IContentLifecycle.LifecycleState origState = _state;
		super.onNear(subPriority, location);

		DpsLog.d(DpsLogCategory.WEBVIEW, "onNear()");

		// Only IN_VIEW ranks above NEAR, so this runs when stepping back from in view: it hides
		// the soft keyboard for the view's window and drops the view's focus.
		if (origState.ordinal() > IContentLifecycle.LifecycleState.NEAR.ordinal()) {
			InputMethodManager imm = (InputMethodManager) _webOverlayView.getView().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(_webOverlayView.getView().getWindowToken(), 0);
			_webOverlayView.getView().clearFocus();
		}

		if (_shouldAutoStart && _autoStartDelay == 0) {
			loadContent();
		}
	}

	@Override
	public void onAutoStart() {
		super.onAutoStart();

		DpsLog.d(DpsLogCategory.WEBVIEW, "onAutoStart()");

		// Loads whatever autoStartDelay is; with auto-start off, only the base class work runs.
		if (_shouldAutoStart) {
			loadContent();
		}
	}

	/*
	While the overlay is still within the window and auto-starts without delay, unfocusing only
	forces a reload on the next load instead of unloading the content.
	 */
	@Override
	public void onUnfocus() {
		super.onUnfocus();
		DpsLog.d(DpsLogCategory.WEBVIEW, "onUnfocus()");
		if (_state.ordinal() > IContentLifecycle.LifecycleState.OUTSIDE.ordinal() && _shouldAutoStart && _autoStartDelay == 0) {
			_webOverlayView.forceNextReload();
		} else {
			unloadContent();
		}
	}

	@Override
	public void onOutside() {
		IContentLifecycle.LifecycleState origState = _state;
		super.onOutside();
		DpsLog.d(DpsLogCategory.WEBVIEW, "onOutside()");
		// Unloads only when arriving from FAR, NEAR or IN_VIEW; coming from OUTSIDE or EXIT_FAR,
		// no unload is queued. Auto-start is reset either way.
		if (origState.ordinal() > IContentLifecycle.LifecycleState.OUTSIDE.ordinal()) {
			unloadContent();
		}
		resetAutoStart();
	}

	@Override
	public void onExitFar() {
		super.onExitFar();
		DpsLog.d(DpsLogCategory.WEBVIEW, "onExitFar()");
		resetAutoStart();
		releaseContent();
	}

	/*
	Web view work is always posted to the UI thread, under a lock, so that a new post replaces
	any pending load or unload instead of overlapping with it.
	 */
	private void loadContent() {
		postExclusively(_loadRunnable);
	}

	private void unloadContent() {
		postExclusively(_unloadRunnable);
	}

	private void releaseContent() {
		postExclusively(_releaseRunnable);
	}

	private void postExclusively(Runnable exclusiveRunnable) {
		synchronized (_loadContentLock) {
			// Removes a pending load and unload but leaves any queued release, so a release after
			// leaving the window is not cancelled by a later post.
			removeSupercededCallbacks();

            _threadUtils.postOnUiThread(exclusiveRunnable, 0, true);
		}
	}

	/**
	 * Guards the remove-then-post pair so two threads cannot interleave and leave both a load and
	 * an unload queued.
	 */
	private final Object _loadContentLock = new Object();

	private Runnable _loadRunnable = new Runnable() {
		@Override
		public void run() {
			_webOverlayView.loadContent();
		}
	};

	private Runnable _unloadRunnable = new Runnable() {
		@Override
		public void run() {
			_webOverlayView.unloadContent();
		}
	};

	private Runnable _releaseRunnable = new Runnable() {
		@Override
		public void run() {
			_webOverlayView.unloadContent();
			_webOverlayView.releaseWebView();
		}
	};

	private void removeSupercededCallbacks() {
		_threadUtils.removeUiThreadRunnable(_unloadRunnable);
		_threadUtils.removeUiThreadRunnable(_loadRunnable);
	}
}

/*
 * Loads and unloads an HTML asset's web view as the item moves through the collection window. NEAR
 * and IN_VIEW queue a load, OUTSIDE queues an unload, and EXIT_FAR queues an unload followed by
 * releasing the web view. The base class updates the state before each of these. All work goes
 * through postExclusively, so only the newest pending load or unload survives.
 */
package com.cynovia.sitibv.dpp.russianews.content.delegates;

import com.cynovia.sitibv.dpp.russianews.collectionview.controller.WindowLocation;
import com.cynovia.sitibv.dpp.russianews.content.HtmlAssetView;
import com.cynovia.sitibv.dpp.russianews.content.LoadPriority;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.signal.SignalFactory;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils;

public class HtmlAssetLifecycleDelegate extends ContentLifecycleDelegate {

	private final HtmlAssetView _htmlAssetView;
	private final ThreadUtils _threadUtils;
	private final Object _loadContentLock = new Object();

	HtmlAssetLifecycleDelegate(HtmlAssetView htmlAssetView, LoadPriority.ContentType contentType, SignalFactory signalFactory, ThreadUtils threadUtils) {
		super(htmlAssetView, contentType, signalFactory);
		_htmlAssetView = htmlAssetView;
		_threadUtils = threadUtils;
	}

	@Override
	public void onInView() {
		super.onInView();
		DpsLog.d(DpsLogCategory.WEBVIEW, "onInView()");
		loadContent();
	}

	@Override
	public void onNear(int subPriority, WindowLocation location) {
		super.onNear(subPriority, location);
		DpsLog.d(DpsLogCategory.WEBVIEW, "onNear()");
		loadContent();
	}

	@Override
	public void onOutside() {
		super.onOutside();
		DpsLog.d(DpsLogCategory.WEBVIEW, "onOutside()");
		unloadContent();
	}

	@Override
	public void onExitFar() {
		super.onExitFar();
		DpsLog.d(DpsLogCategory.WEBVIEW, "onExitFar()");
		releaseContent();
	}

	@Override
	public void onUnfocus() {
		super.onUnfocus();
		DpsLog.d(DpsLogCategory.WEBVIEW, "onUnfocus()");
		// The states above OUTSIDE are FAR, NEAR and IN_VIEW; there the view stays loaded and only
		// reloads next time. In OUTSIDE or EXIT_FAR it is unloaded.
		if (_state.ordinal() > LifecycleState.OUTSIDE.ordinal()) {
			_htmlAssetView.forceNextReload();
		} else {
			unloadContent();
		}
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
			// Drops any still-queued load or unload so neither can run after the new request; a
			// queued release is not removed here.
			removeSupercededCallbacks();

			_threadUtils.postOnUiThread(exclusiveRunnable, 0, true);
		}
	}

	private Runnable _loadRunnable = new Runnable() {
		@Override
		public void run() {
			_htmlAssetView.loadContent();
		}
	};

	private Runnable _unloadRunnable = new Runnable() {
		@Override
		public void run() {
			_htmlAssetView.unloadContent();
		}
	};

	private Runnable _releaseRunnable = new Runnable() {
		@Override
		public void run() {
			// Unload runs first and the web view is released afterwards, both within this one
			// UI-thread task.
			_htmlAssetView.unloadContent();
			_htmlAssetView.releaseWebView();
		}
	};

	private void removeSupercededCallbacks() {
		_threadUtils.removeUiThreadRunnable(_unloadRunnable);
		_threadUtils.removeUiThreadRunnable(_loadRunnable);
	}
}

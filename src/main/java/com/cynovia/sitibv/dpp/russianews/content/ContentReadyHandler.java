/*
 * Tracks whether every item in a group of content has reached a chosen lifecycle ready state and
 * tells a listener when the group as a whole should be shown or hidden. Items are split between a
 * pending set and a ready set by comparing enum ordinals, first in the constructor and then on
 * each ready-state signal, which is handled on the main thread. updateContentShown calls the
 * listener only when the shown flag flips, and setEnabled detaches from or reattaches to every
 * item's signal.
 */
package com.cynovia.sitibv.dpp.russianews.content;

import com.cynovia.sitibv.dpp.russianews.content.delegates.IContentLifecycle;
import com.cynovia.sitibv.dpp.russianews.content.overlays.IOverlayView;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.signal.Signal;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ContentReadyHandler implements Signal.Handler<IContent> {
	
	private final ThreadUtils _threadUtils;
	private final Object _key;
	private final Set<IContent> _pendingContent = new HashSet<IContent>();   //content that has not yet reached the required readyState
	private final Set<IContent> _readyContent = new HashSet<IContent>();
	private final ContentReadyListener _listener;
	private final List<IContent> _contentList;
	private final IContentLifecycle.ReadyState _readyState;
	/**
	 * Cached so each check is a plain int comparison; a state counts as ready when its ordinal is
	 * at least this one, so with a target at ordinal 2, items at 2 or later are ready.
	 */
	private final int _readyStateOrdinal;
	private boolean _enabled = true;
	/**
	 * Starts false so the first evaluation reports onShowContent when nothing is pending.
	 */
	private boolean _contentShown = false;

	/**
	 *
	 * @param key Key to include with callback dispatches to the listener
	 * @param content Initial content collection
	 * @param listener Listener to notify for hiding/showing associated content
	 * @param readyState The lifecycle readyState at which the associated content can be fully shown
	 */
	public ContentReadyHandler(Object key, List<IContent> content, ContentReadyListener listener, IContentLifecycle.ReadyState readyState, ThreadUtils threadUtils) {
		_threadUtils = threadUtils;
		_key = key;
		_listener = listener;
		_contentList = content;
		_readyState = readyState;
		_readyStateOrdinal  = readyState.ordinal();
		
		for (IContent iContent : content) {
			if (iContent.getLifecycleDelegate().getReadyState().ordinal() >= _readyStateOrdinal) {
				_readyContent.add(iContent);
			} else {
				_pendingContent.add(iContent);
			}
			
			iContent.getLifecycleDelegate().addReadyToDisplayHandler(this);
		}				 
		
		// With an empty list, or with every item already ready, the listener gets onShowContent
		// before the constructor returns.
		updateContentShown();	
	}
	
	public void setEnabled(boolean enabled) {
		if (_enabled != enabled) {
			_enabled = enabled;
			
			for (IContent iContent : _contentList) {
				if (_enabled) {
					IContentLifecycle.ReadyState contentReadyState = iContent.getLifecycleDelegate().getReadyState();
					if (contentReadyState.ordinal() >= _readyStateOrdinal) {
						_readyContent.add(iContent);
						_pendingContent.remove(iContent);
					} else {
						_pendingContent.add(iContent);
						_readyContent.remove(iContent);
					}
					
					iContent.getLifecycleDelegate().addReadyToDisplayHandler(this);
				} else {
					// Disabling unsubscribes each item and empties both sets without notifying the
					// listener, so _contentShown keeps its last value.
					iContent.getLifecycleDelegate().removeReadyToDisplayHandler(this);
					_pendingContent.clear();
					_readyContent.clear();
				}
			}
			
			// Re-enabling recomputes both sets from current states, and because the flag was kept,
			// a group that is still fully ready is not announced again.
			if (_enabled) {
				updateContentShown();
			}
		}
	}
	

	@Override
	public void onDispatch(final IContent data) {

		// Calls from other threads are re-posted to the UI thread, so along this path the sets and
		// flag change only on that thread.
		if (!_threadUtils.isMainThread()) {
			_threadUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					onDispatch(data);
				}
			});
			return;
		}

		// Signals arriving while disabled are dropped; setEnabled(true) rereads every item's state
		// instead.
		if (_enabled) {
			IContentLifecycle.ReadyState contentReadyState = data.getLifecycleDelegate().getReadyState();
			if (contentReadyState.ordinal() >= _readyStateOrdinal) {
				_readyContent.add(data);
				_pendingContent.remove(data);
			} else {
				_pendingContent.add(data);
				_readyContent.remove(data);
			}
			
			DpsLog.v(DpsLogCategory.ARTICLE_VIEW, "ContentReadyHandler.onDispatch(key=%s) readyState=%s/%s, pendingCount=%d, readyCount=%d, %s %s", _key, contentReadyState, _readyState, _pendingContent.size(), _readyContent.size(), data.getClass().getSimpleName(), (data instanceof IOverlayView) ? ((IOverlayView)data).getData().id: null);

			updateContentShown();
		}
	}
		
	private void updateContentShown() {
		//As soon as we found out there was any content pending (not yet to the readyState specified), we indicate 
		//that the content should be hidden.
		if (_pendingContent.isEmpty()) {
			if (!_contentShown){
				_contentShown = true;				
				_listener.onShowContent(_key);
			}
		} else {
			if (_contentShown) {
				_contentShown = false;
				_listener.onHideContent(_key);
			}
		}
	}
	
	public interface ContentReadyListener {
		void onShowContent(Object key);
		void onHideContent(Object key);
	}
}

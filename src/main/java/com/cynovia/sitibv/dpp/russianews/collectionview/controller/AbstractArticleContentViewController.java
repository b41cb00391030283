/*
 * Base for article content view controllers, holding a thread-safe ready-to-display flag and a
 * signal that tells registered handlers when that flag changes. Handlers are tracked in a local
 * set that mirrors what is registered on the signal. Subclasses flip the flag through
 * setReadyToDisplay, which dispatches only on a real change. Sizing, visibility, lifecycle and
 * memory hooks are left abstract.
 */
package com.cynovia.sitibv.dpp.russianews.collectionview.controller;

import android.view.View;

import com.cynovia.sitibv.dpp.russianews.articlemodel.Dimension;
import com.cynovia.sitibv.dpp.russianews.collectionview.CollectionContext;
import com.cynovia.sitibv.dpp.russianews.content.delegates.IContentLifecycle;
import com.cynovia.sitibv.dpp.russianews.signal.Signal;
import com.cynovia.sitibv.dpp.russianews.signal.SignalFactory;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AbstractArticleContentViewController
{
	protected final CollectionContext _context;
	
	/**
	 * Mirrors the handlers registered on the signal, so each handler is added to it at most once
	 * and only removed if it was added here.
	 */
	private final Set<Signal.Handler<Boolean>> _readyToDisplayHandlers = new HashSet<Signal.Handler<Boolean>>();
	private final SignalFactory.SignalImpl<Boolean> _readyToDisplaySignal;
	private final AtomicBoolean _isReadyToDisplay = new AtomicBoolean(false);
	
	private int _viewableElementIndex = -1;
	
	public AbstractArticleContentViewController(CollectionContext context, SignalFactory signalFactory)
	{
		_context = context;
		_readyToDisplaySignal = signalFactory.<Boolean>createSignal();
	}
	
	abstract View getView();
	
	public void setMaxDimensions(Dimension maxDimensions, int viewableElementIndex)
	{
		_viewableElementIndex = viewableElementIndex;
	}
	
	abstract void setDistanceFromFocusArticle(int distanceFromCurrentContent, boolean isVisible);
	
	public abstract void setContentScaleToDefault();
	
	public void addReadyToDisplayHandler(Signal.Handler<Boolean> handler)
	{
		// Set.add returns false for a handler already present, so registering the same handler
		// twice adds it to the signal once.
		if (_readyToDisplayHandlers.add(handler))
		{
			_readyToDisplaySignal.add(handler);
		}
	}
	
	public void removeReadyToDisplayHandler(Signal.Handler<Boolean> handler)
	{
		if (_readyToDisplayHandlers.remove(handler))
		{
			_readyToDisplaySignal.remove(handler);
		}
	}
	
	public boolean isReadyToDisplay()
	{
		return _isReadyToDisplay.get();
	}
	
	protected void setReadyToDisplay(boolean isReady)
	{
		// compareAndSet(!isReady, isReady) succeeds only when the flag actually flips. For
		// example, two calls with true dispatch true once, because the second call finds the flag
		// already true and the CAS fails.
		if (_isReadyToDisplay.compareAndSet(!isReady, isReady))
		{
			_readyToDisplaySignal.dispatch(isReady);
		}
	}
	
	abstract void setImmediateVisibility(boolean isVisible);
	
	abstract void unloadController();
	
	abstract void updateWindowSize(WindowSize maxSize);
	
	abstract void onLifecycleUpdateStarting();
	
	abstract void setContentLifecycle(WindowLocation position, IContentLifecycle.LifecycleState lifecycle);
	
	abstract boolean addMemoryEstimate(WindowLocation position);
}

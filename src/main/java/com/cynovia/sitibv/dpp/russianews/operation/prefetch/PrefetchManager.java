package com.cynovia.sitibv.dpp.russianews.operation.prefetch;

import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.model.Article;
import com.cynovia.sitibv.dpp.russianews.model.Card;
import com.cynovia.sitibv.dpp.russianews.model.Collection;
import com.cynovia.sitibv.dpp.russianews.model.ContentElement;
import com.cynovia.sitibv.dpp.russianews.operation.Operation;
import com.cynovia.sitibv.dpp.russianews.operation.OperationFactory;
import com.cynovia.sitibv.dpp.russianews.signal.Signal;
import com.cynovia.sitibv.dpp.russianews.utils.PreferencesService;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.TaskQueue;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.TaskScheduler;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Serves as the scheduler's task queue. The scheduler takes queued operations through poll().
 */
@Singleton
public class PrefetchManager implements TaskQueue<Operation> {

	/**
	 * Pairs an operation with the handler that removes its card from _pendingOperations once the
	 * operation signals its removal.
	 */
	private class OperationData {
		public final Operation operation;
		public final Signal.Handler removedHandler;

		public OperationData(Operation operation, Signal.Handler removedHandler) {
			this.operation = operation;
			this.removedHandler = removedHandler;
		}
	}

	/**
	 * Keyed by card. While a card has an entry, later requests for that card are ignored.
	 */
	private final Map<Object, OperationData> _pendingOperations = new HashMap<Object, OperationData>();
	private final LinkedList<Operation> _inactiveOperationQueue = new LinkedList<Operation>();
	/**
	 * Guarded by its own lock, not by this object's monitor.
	 */
	private final Set<Object> _prefetchBlockers = new HashSet<Object>();

	private final TaskScheduler<Operation> _scheduler;
	private final OperationFactory _operationFactory;
	private final PreferencesService _preferencesService;

	@Inject
	public PrefetchManager(OperationFactory operationFactory, BackgroundExecutor executor, PreferencesService preferencesService)
	{
		_operationFactory = operationFactory;
		_preferencesService = preferencesService;
		// We are only running one operation at a time.
		_scheduler = new TaskScheduler<Operation>(executor, this, 1);
	}

	/**
	 * Queue an operation to prefetch content for a given card element.
	 * @param card The card object to prefetch data for.
	 */
	public void requestPrefetch(final Card card) {
		Operation operation = null;

		// The operation is built and registered under the lock, but scheduled after the lock is
		// released. add() and poll() also lock this object.
		synchronized (this)
		{
			if (_pendingOperations.containsKey(card))
			{
				// Don't re-queue prefetch operations.
				return;
			}

			// Checked on every request. Setting the preference does not affect operations that are
			// already queued.
			if (_preferencesService.getBoolean("DisableCardPrefetch", false))
			{
				// Card prefetching has been disabled.  Do not queue anything.
				return;
			}

			// Create and register the prefetching operation.
			ContentElement<?> contentElement = card.getContentElement();
			if ((contentElement instanceof Article) || (contentElement instanceof Collection)) {
				DpsLog.d(DpsLogCategory.PREFETCH, "Requested prefetch for card \"%s\"", contentElement.getName());
				operation = _operationFactory.createPrefetchCardOperationsList(card);
				OperationData operationData = new OperationData(operation, new Signal.Handler() {
					@Override
					public void onDispatch(Object data) {
						// The signal can fire on another thread, hence the lock.
						synchronized (PrefetchManager.this) {
							OperationData current = _pendingOperations.get(card);
							if (current != null && current.removedHandler == this) {
								_pendingOperations.remove(card);
							}
							DpsLog.v(DpsLogCategory.PREFETCH, "Completed prefetch operation for \"%s\"", card.getContentElement().getName());
						}
					}
				});
				// The handler is attached before scheduling, so the card's entry is dropped
				// whenever the operation is removed.
				operation.getRemovedSignal().add(operationData.removedHandler);
				_pendingOperations.put(card, operationData);
			}
			else
			{
				// We are only prefetching data for articles and collections.
				DpsLog.v(DpsLogCategory.PREFETCH, "Not prefetching content for %s card \"%s\"", contentElement.getClass().getSimpleName(), contentElement.getName());
			}
		}

		if (operation != null) {
			_scheduler.schedule(operation);
		}
	}

	/**
	 * Unregisters a pending prefetch request for a card.
	 * @param card The card object to stop prefetching.
	 */
	public synchronized void cancelPrefetch(Card card) {
		// The pending entry and any still-queued operation are removed, so a later requestPrefetch
		// for this card can queue a new operation.
		if (_pendingOperations.containsKey(card)) {
			DpsLog.d(DpsLogCategory.PREFETCH, "Unregistering prefetch request for card \"%s\"", card.getContentElement().getName());
			OperationData operationData = _pendingOperations.remove(card);
			_inactiveOperationQueue.remove(operationData.operation);
		}
	}

	/**
	 * Registers an object that tells the card prefetch manager to pause prefetching. The scheduler
	 * is paused while at least one prefetch blocker is registered.
	 * @param blocker The blocking object.
	 */
	public void registerPrefetchBlocker(Object blocker)
	{
		synchronized (_prefetchBlockers)
		{
			// Pause the scheduler when the first blocker is registered.
			if (_prefetchBlockers.add(blocker) && (_prefetchBlockers.size() == 1))
			{
				DpsLog.d(DpsLogCategory.PREFETCH, "We have a prefetch blocker. Preventing new prefetch operations from being started.");
				_scheduler.pause();
			}
		}
	}

	/**
	 * Unregisters an object that tells the card prefetch manager to pause prefetching.
	 * @param blocker The blocking object.
	 */
	public void unregisterPrefetchBlocker(Object blocker)
	{
		synchronized (_prefetchBlockers)
		{
			// Resume the scheduler once all previously registered blockers have been removed.
			if (_prefetchBlockers.remove(blocker) && _prefetchBlockers.isEmpty())
			{
				DpsLog.d(DpsLogCategory.PREFETCH, "All prefetch blockers have been removed. No longer preventing prefetch operations.");
				_scheduler.resume();
			}
		}
	}

	@Override
	public synchronized boolean add(Operation runnable) {
		return _inactiveOperationQueue.add(runnable);
	}

	@Override
	public synchronized void clear() {
		_pendingOperations.clear();
		_inactiveOperationQueue.clear();
	}

	@Override
	public synchronized Operation poll() {
		// Returns null when empty, which tells the scheduler there is nothing left to run.
		return _inactiveOperationQueue.isEmpty() ? null : _inactiveOperationQueue.removeFirst();
	}
}

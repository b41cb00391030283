package com.cynovia.sitibv.dpp.russianews.operation.article;

import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.collectionview.controller.CollectionScrollPositionManager;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.model.Article;
import com.cynovia.sitibv.dpp.russianews.model.Collection;
import com.cynovia.sitibv.dpp.russianews.model.CollectionScrollPosition;
import com.cynovia.sitibv.dpp.russianews.model.Entity;
import com.cynovia.sitibv.dpp.russianews.model.joins.CollectionElement;
import com.cynovia.sitibv.dpp.russianews.operation.Operation;
import com.cynovia.sitibv.dpp.russianews.operation.OperationFactory;
import com.cynovia.sitibv.dpp.russianews.operation.OperationProgress;
import com.cynovia.sitibv.dpp.russianews.signal.PropertyChange;
import com.cynovia.sitibv.dpp.russianews.signal.Signal;
import com.cynovia.sitibv.dpp.russianews.signal.SignalFactory;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.TaskQueue;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.TaskScheduler;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;

/**
 * Handles article download operations for the articles of a collection.
 * Download requests are kept in a tree keyed by their viewable index and are
 * handed out to a {@link TaskScheduler} in order of their distance from the
 * focus index of the collection's current scroll position.
 * 
 * When the focus index changes or a new request is made, the queue is
 * reprioritized: tasks queued for cancellation are cancelled and running
 * operations are paused if a queued task has a higher priority.
 * 
 * {@link #poll()} and {@link #add(ArticleDownloadFutureTask)} are synchronized
 * on this object.
 */
public class CollectionDownloadManager extends AbstractEntityDownloadManager implements
		TaskQueue<ArticleDownloadFutureTask>
{
	/**
	 * Represents the content element being managed for downloads by this instance.
	 */
	private final CollectionElement _collectionElement;

	/**
	 * Whether the reprioritize runnable cancels queued cancellations and pauses running operations in favor of higher priority tasks.
	 */
	private final boolean _allowImmediateReprioritization;

	/**
	 * Download tasks that have been requested and have not yet completed, failed or been cancelled.
	 */
	private final Map<CollectionElement, ArticleDownloadFutureTask> _pendingArticleTasks = new ConcurrentHashMap<CollectionElement, ArticleDownloadFutureTask>();

	/**
	 * Tasks whose operations are cancelled the next time the reprioritize runnable runs.
	 */
	private final Map<CollectionElement, ArticleDownloadFutureTask> _operationTasksToCancel = new ConcurrentHashMap<CollectionElement, ArticleDownloadFutureTask>();

	/**
	 * Handles executing tasks from our request queue and re-prioritizing on demand.
	 */
	private final TaskScheduler<ArticleDownloadFutureTask> _downloadScheduler;

	/**
	 * Keeps track of our queued download tasks, keyed by their viewable index.
	 */
	private final TreeMap<Integer, ArticleDownloadFutureTask> _operationTree = new TreeMap<Integer, ArticleDownloadFutureTask>();

	/**
	 * The current scroll position of the owning collection view.
	 */
	private volatile CollectionScrollPosition _scrollPosition = null;

	/**
	 * Stores the current scroll position manager so that we can listen for position changes.
	 */
	private final CollectionScrollPositionManager _scrollPositionManager;

	/**
	 * A set of requests to pause download operations.
	 */
	private final Set<Object> _downloadBlockers = new HashSet<Object>();

	@Inject
	BackgroundExecutor _executor;

	@Inject
	OperationFactory _operationFactory;

	@Inject
	ThreadUtils _threadUtils;

	/**
	 * Creates a new instance for the specified {@link CollectionElement} and starts listening for scroll position changes.
	 * @param collectionElement The collection element whose content is being downloaded for.
	 * @param allowImmediateReprioritization Whether running operations may be paused and queued cancellations applied when reprioritizing.
	 * @param positionManager The scroll position manager of the owning collection view.
	 * @param signalFactory Factory used by the base class to create its signals.
	 */
	public CollectionDownloadManager(CollectionElement collectionElement, boolean allowImmediateReprioritization, CollectionScrollPositionManager positionManager, SignalFactory signalFactory)
	{
		super(signalFactory);

		// Must run before the scheduler is built below, because _executor is an injected field and
		// stays null until this call.
		MainApplication.getApplication().getApplicationGraph().inject(this);

		_collectionElement = collectionElement;
		_allowImmediateReprioritization = allowImmediateReprioritization;
		_scrollPosition = positionManager.getScrollPosition();
		_downloadScheduler = new TaskScheduler<ArticleDownloadFutureTask>(_executor, this, 1);
		_scrollPositionManager = positionManager;
		_scrollPositionManager.getPositionChangedSignal().add(_collectionScrollPositionChangeHandler);
	}

	/**
	 * @see AbstractEntityDownloadManager#addDownloadBlocker(Object, boolean)
	 */
	@Override
	public void addDownloadBlocker(Object blocker, boolean cancelAnyActiveOperations)
	{
		synchronized(_downloadBlockers)
		{
			// Only the first blocker pauses and only the last removal resumes. Blockers are a set,
			// so adding the same object twice counts once and a single removal clears it.
			if(_downloadBlockers.isEmpty())
			{
				// First request to pause downloads - stop listening for scroll changes and pause the scheduler.
				_scrollPositionManager.getPositionChangedSignal().remove(_collectionScrollPositionChangeHandler);
				_downloadScheduler.pause();
			}

			_downloadBlockers.add(blocker);
		}

		if(cancelAnyActiveOperations)
		{
			final Set<ArticleDownloadFutureTask> runningTasks = _downloadScheduler.getRunningTasks();

			// Running tasks are released from the scheduler before their operations are cancelled,
			// so it stops tracking them.
			_downloadScheduler.clearRunningTasks();

			for(ArticleDownloadFutureTask task : runningTasks)
			{
				task.request.operation.cancel();
			}
		}
	}

	/**
	 * @see AbstractEntityDownloadManager#removeDownloadBlocker(Object)
	 */
	@Override
	public void removeDownloadBlocker(Object blocker)
	{
		synchronized(_downloadBlockers)
		{
			_downloadBlockers.remove(blocker);

			if(_downloadBlockers.isEmpty())
			{
				// Last blocking request has been removed, resume downloads and restart scroll listening.
				_scrollPositionManager.getPositionChangedSignal().add(_collectionScrollPositionChangeHandler);
				_downloadScheduler.resume();
			}
		}
	}

	/**
	 * @see AbstractEntityDownloadManager#getEntity()
	 */
	@Override
	Entity getEntity()
	{
		return _collectionElement.getContentElement();
	}

	/**
	 * Sets the {@link #hasPendingDownloads()} property depending on the number of pending download requests.
	 */
	private synchronized void updateHasPendingDownloads()
	{
		setHasPendingDownloads(!_pendingArticleTasks.isEmpty());
	}

	/**
	 * Adds the specified task to the queue at its viewable index.
	 * @param task The download task to add to the queue.
	 */
	@Override
	public synchronized boolean add(ArticleDownloadFutureTask task)
	{
		final ArticleDownloadRequest request = task.request;
		DpsLog.v(DpsLogCategory.ARTICLE_DOWNLOAD, "Adding download for article:%s", request.article.getId());
		_operationTree.put(request.viewableIndex, task);

		return true;
	}

	/**
	 * Flushes the download queue and cancels pending requests.
	 */
	@Override
	public void clear()
	{
		purgeAndDestroy();

		// Release the blocker added by purgeAndDestroy; resumes only if no other blocker remains.
		removeDownloadBlocker(this);
	}

	/**
	 * Allows users to re-index the pending download requests without flushing the request queue
	 */
	public synchronized void updateDownloadPriority()
	{
		DpsLog.d(DpsLogCategory.ARTICLE_DOWNLOAD, "Re-indexing download priorities");

		// Paused so no task starts while the tree is rebuilt; it resumes only when no blocker is
		// held.
		_downloadScheduler.pause();
		final TreeMap<Integer, ArticleDownloadFutureTask> operationTreeToUpdate = (TreeMap<Integer, ArticleDownloadFutureTask>) _operationTree.clone();
		_operationTree.clear();

		final CollectionScrollPosition scrollPosition = _scrollPositionManager.getScrollPosition();

		// Re-insert each queued task at its current viewable position
		for(Map.Entry<Integer, ArticleDownloadFutureTask> entry : operationTreeToUpdate.entrySet())
		{
			final ArticleDownloadFutureTask value = entry.getValue();
			final String articleName = value.request.article.getName();
			final int viewableIndex = scrollPosition.getViewablePosition(articleName);

			DpsLog.d(DpsLogCategory.ARTICLE_DOWNLOAD, "Updating download viewable index from %d to %d for article %s", value.request.viewableIndex, viewableIndex, articleName);

			value.request.viewableIndex = viewableIndex;
			// Keys are unique: if two tasks land on the same new index, the one later in the old
			// key order replaces the earlier one in the tree.
			_operationTree.put(viewableIndex, value);
		}

		if(_downloadBlockers.isEmpty())
		{
			_downloadScheduler.resume();
		}
	}

	/**
	 * Blocks further downloads, clears the queued tasks and cancels all pending download operations.
	 */
	public void purgeAndDestroy()
	{
		DpsLog.d(DpsLogCategory.ARTICLE_DOWNLOAD, "Purging article download queue.");

		// Block any new requests and cancel running operations
		addDownloadBlocker(this, true);

		synchronized(this)
		{
			// Remove all queued tasks
			_operationTree.clear();

			// Clear out requests to cancel operations
			_operationTasksToCancel.clear();

			// Destroy our operations
			for(ArticleDownloadFutureTask task : _pendingArticleTasks.values())
			{
				task.request.operation.cancel();
			}
		}
	}

	/**
	 * Removes and returns the highest priority queued task, or null if none remain.
	 * @see #getHighestPriorityEntry()
	 */
	@Override
	public synchronized ArticleDownloadFutureTask poll()
	{
		final Map.Entry<Integer, ArticleDownloadFutureTask> entry = getHighestPriorityEntry();
		final ArticleDownloadFutureTask task;

		if(entry == null)
		{
			task = null;
			DpsLog.d(DpsLogCategory.ARTICLE_DOWNLOAD, "Start entry was null. No items remaining to download.");
		}
		else
		{
			task = entry.getValue();
			DpsLog.v(DpsLogCategory.ARTICLE_DOWNLOAD, "Next task article:%s, type:%s, index:%d", task.request.article.getId(),
					task.request.type, entry.getKey());

			// The task leaves the tree here but stays in the pending map until its operation ends.
			_operationTree.remove(entry.getKey());
		}

		return task;
	}

	/**
	 * Uses the {@link CollectionScrollPosition} of the owning collection to determine which queued task has the highest priority.
	 * @return The entry closest to the current focus index, or null if nothing is queued.
	 */
	private synchronized Map.Entry<Integer, ArticleDownloadFutureTask> getHighestPriorityEntry()
	{
		// The focus index is read once, so the whole search uses one scroll position even if the
		// handler replaces it meanwhile.
		final int articleFocusIndex = _scrollPosition.getFocusIndex();
		final Map.Entry<Integer, ArticleDownloadFutureTask> startEntry = getHighestPriorityEntry(_operationTree, articleFocusIndex);

		if(startEntry == null)
		{
			// No entries in our list to return.
			return null;
		}

		final int startIndex = startEntry.getKey();

		DpsLog.v(DpsLogCategory.ARTICLE_DOWNLOAD, "getHighestPriorityEntry focusIndex:%d:, startIndex:%d", articleFocusIndex, startIndex);

		Map.Entry<Integer, ArticleDownloadFutureTask> right = startEntry;
		// Only the start entry and the next lower key are compared, and each side is examined
		// once. With focus 5 and keys 4 and 6, the start is 6 and left is 4, both at distance 1.
		Map.Entry<Integer, ArticleDownloadFutureTask> left = _operationTree.lowerEntry(startIndex);

		int distanceLeft = Integer.MAX_VALUE;
		int distanceRight = Integer.MAX_VALUE;
		Map.Entry<Integer, ArticleDownloadFutureTask> nearestRight = null;
		Map.Entry<Integer, ArticleDownloadFutureTask> nearestLeft = null;
		// Right is never null here because the start entry is non-null; left is null when the
		// start entry holds the lowest key.
		boolean doneSearchingRight = right == null;
		boolean doneSearchingLeft = left == null;

		while(!doneSearchingRight || !doneSearchingLeft)
		{
			DpsLog.v(DpsLogCategory.ARTICLE_DOWNLOAD, "doneSearchingRight:%b, nearestRight:%s, right:%s, doneSearchingLeft:%b, nearestLeft:%s, left:%s", doneSearchingRight,
					nearestRight, right, doneSearchingLeft, nearestLeft, left);

			if(!doneSearchingRight)
			{
				final ArticleDownloadFutureTask.DownloadTaskType taskType = right.getValue().request.type;

				switch(taskType)
				{
					case ARTICLE:
						final int articleDistance = Math.abs(right.getKey() - articleFocusIndex);
						if(articleDistance <= distanceRight)
						{
							distanceRight = articleDistance;
							nearestRight = right;
						}
						doneSearchingRight = true;
						DpsLog.v(DpsLogCategory.ARTICLE_DOWNLOAD, "Right type was an article download. articleDistance:%d", articleDistance);
						break;

					default:
						// Every request created in this class is ARTICLE, so only a new task type
						// reaches this.
						throw new IllegalStateException("Unhandled task type: " + taskType);
				}
			}

			if(!doneSearchingLeft)
			{
				final ArticleDownloadFutureTask.DownloadTaskType taskType = left.getValue().request.type;

				switch(taskType)
				{
					case ARTICLE:
						final int articleDistance = Math.abs(left.getKey() - articleFocusIndex);
						if(articleDistance <= distanceLeft)
						{
							distanceLeft = articleDistance;
							nearestLeft = left;
						}
						doneSearchingLeft = true;
						DpsLog.v(DpsLogCategory.ARTICLE_DOWNLOAD, "Left type was an article download. articleDistance:%d", articleDistance);
						break;

					default:
						throw new IllegalStateException("Unhandled task type: " + taskType);
				}
			}
		}

		if(nearestRight != null && nearestLeft != null)
		{
			// On equal distance the lower type ordinal wins; with equal ordinals the right entry
			// is kept.
			if(distanceRight == distanceLeft)
			{
				if(nearestRight.getValue().request.type.ordinal() > nearestLeft.getValue().request.type.ordinal())
				{
					nearestRight = nearestLeft;
				}
			}
			else
			{
				if(distanceRight < distanceLeft)
				{
					return nearestRight;
				}
				else
				{
					nearestRight = nearestLeft;
				}
			}
		}
		else if(nearestRight == null)
		{
			if(nearestLeft == null)
			{
				// Cannot be reached: a non-null start entry always sets nearestRight or throws in
				// the switch above.
				throw new IllegalStateException("If we have a starting entry, we should always have a task to return. Otherwise, the download operation tree should be empty.");
			}
			else
			{
				nearestRight = nearestLeft;
			}
		}

		return nearestRight;
	}

	/**
	 * Determines if the provided {@link ArticleDownloadFutureTask} has a higher priority than any of the specified tasks. This is done based on scroll distance, and on the task type if the distances are equal.
	 * @param referenceTask The task to compare with the list of provided tasks.
	 * @param priorityList A set of tasks running currently, compared to the referenceTask.
	 * @return Whether referenceTask has higher priority than at least one task in priorityList.
	 */
	private boolean isTaskHigherPriority(final ArticleDownloadFutureTask referenceTask, final Set<ArticleDownloadFutureTask> priorityList)
	{
		boolean result = false;
		int newTaskDistance = getTaskDistance(referenceTask);
		for(ArticleDownloadFutureTask priorityTask : priorityList)
		{
			final int taskDistance = getTaskDistance(priorityTask);
			// A smaller distance wins; on equal distance the lower type ordinal wins. With focus
			// 10, a queued task at 12 (distance 2) outranks a running one at 7 (distance 3).
			if(newTaskDistance < taskDistance || newTaskDistance == taskDistance && referenceTask.request.type.ordinal() < priorityTask.request.type.ordinal())
			{
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Determines how far, in element count, the task provided is from the current focus index.
	 * @param task A task to determine the distance from the current focus index.
	 * @return The absolute distance between the focus index and the task's viewable index.
	 */
	private int getTaskDistance(ArticleDownloadFutureTask task)
	{
		// Example: focus 10 and viewable index 7 give a distance of 3.
		return Math.abs(_scrollPosition.getFocusIndex() - task.request.viewableIndex);
	}

	/**
	 * Returns the entry of the supplied tree whose key is nearest to the focus index. If the ceiling and floor entries are equidistant from the focus index, the ceiling entry is used.
	 * @param tree The tree to search.
	 * @param focusIndex The element index to search around.
	 * @return The nearest entry, or null if the tree is empty.
	 */
	private Map.Entry<Integer, ArticleDownloadFutureTask> getHighestPriorityEntry(TreeMap<Integer, ArticleDownloadFutureTask> tree, int focusIndex)
	{
		final Map.Entry<Integer, ArticleDownloadFutureTask> ceilEntry = tree.ceilingEntry(focusIndex);
		final Map.Entry<Integer, ArticleDownloadFutureTask> floorEntry = tree.floorEntry(focusIndex);
		final Map.Entry<Integer, ArticleDownloadFutureTask> result;

		if((ceilEntry != null) && (floorEntry != null))
		{
			// Ties favour the ceiling entry. With focus 5 and keys 3 and 8 the diff is 3 - 2 = 1,
			// so the floor entry 3 is chosen; with keys 4 and 6 the diff is 0 and 6 is chosen.
			final int highestPriorityDiff = (Math.abs(ceilEntry.getKey() - focusIndex) - Math.abs(floorEntry.getKey() - focusIndex));
			result = (highestPriorityDiff <= 0 ? ceilEntry : floorEntry);
		}
		else if(ceilEntry != null)
		{
			result = ceilEntry;
		}
		else if(floorEntry != null)
		{
			result = floorEntry;
		}
		else
		{
			result = null;
		}
		return result;
	}

	/**
	 * Returns an operation that downloads and parses an article. If an operation is already pending for the collection element, then the pending operation is returned.
	 * @param collection Collection containing the article.
	 * @param collectionElement Collection element of the article to download and parse.
	 * @param article {@link Article} to download
	 * @param viewableIndex Viewable index of the article, used for prioritizing.
	 * @param checkForUpdate Whether an article update should be done
	 * @return The operation that was triggered from either a previous call or this request.
	 */
	public Operation requestArticleDownload(Collection collection, final CollectionElement collectionElement, final Article article, final int viewableIndex, boolean checkForUpdate)
	{
		Operation<OperationProgress> pendingOperation;
		final Operation<OperationProgress> operation;

		// Negative indexes are rejected before any operation is created.
		if(viewableIndex < 0)
		{
			throw new IllegalArgumentException("Viewable index was " + viewableIndex + " for article " + article.getName());
		}

		// A repeated request for the same element returns the existing operation and ignores the
		// new viewableIndex and checkForUpdate.
		if((pendingOperation = getPendingOperation(collectionElement)) != null)
		{
			operation = pendingOperation;
		}
		else
		{
			DpsLog.d(DpsLogCategory.ARTICLE_DOWNLOAD, "Requested download and parse for index: %d, article: %s", viewableIndex, article.getId());

			final Operation<OperationProgress> createdOperation;
			if(checkForUpdate)
			{
				createdOperation = _operationFactory.createArticleUpdateAndDownloadOperationList(collection, collectionElement, article, false);
			}
			else
			{
				createdOperation = _operationFactory.createArticleDownloadAndParseOperationBucket(article, collectionElement, false);
			}

			final ArticleDownloadRequest request = new ArticleDownloadRequest(ArticleDownloadFutureTask.DownloadTaskType.ARTICLE, collectionElement, article, viewableIndex, createdOperation);
			final ArticleDownloadFutureTask task = ArticleDownloadFutureTask.create(request);
			final Signal.Handler<Operation<OperationProgress>> stateChangedHandler = new Signal.Handler<Operation<OperationProgress>>()
			{
				@Override
				public void onDispatch(Operation<OperationProgress> data)
				{
					switch(data.getState())
					{
						// Terminal states drop the task from both the pending map and the tree
						// under this object's lock, so hasPendingDownloads turns false only after
						// the last pending task ends.
						case COMPLETED:
						case FAILED:
						case CANCELLED:
							synchronized(CollectionDownloadManager.this)
							{
								_pendingArticleTasks.remove(collectionElement);
								// Uses the request's current index, which updateDownloadPriority
								// may have changed since the task was queued.
								_operationTree.remove(request.viewableIndex);
								updateHasPendingDownloads();
							}
							break;

						case PAUSED:
							DpsLog.d(DpsLogCategory.ARTICLE_DOWNLOAD, "Download operation was paused for article:%s", article.getId());
							// A paused operation is re-queued: its task is cancelled and a clone
							// is scheduled, so it re-enters the tree through add() and competes
							// again by distance.
							task.cancel(true);
							_downloadScheduler.schedule(task.clone());
							break;

						default:
							break;
					}
				}
			};

			request.setStateChangedHandler(stateChangedHandler);

			// Add the handler first so state changes dispatched after are received.
			createdOperation.getStateChangeSignal().add(stateChangedHandler);

			synchronized(this)
			{
				// Need to check again in case another request was added while we were creating the operation.
				if((pendingOperation = getPendingOperation(collectionElement)) != null)
				{
					// Discard the operation we just created in favor of the pending one
					createdOperation.getStateChangeSignal().remove(stateChangedHandler);
					createdOperation.cancel();
					return pendingOperation;
				}

				_pendingArticleTasks.put(collectionElement, task);
				updateHasPendingDownloads();
			}

			_downloadScheduler.schedule(task);
			// Reprioritization runs 400 ms later on the UI thread rather than inside this call.
			_threadUtils.postOnUiThread(_reprioritizeRunnable, 400L, true);

			operation = request.operation;
		}

		return operation;
	}

	/**
	 * Returns the operation of the pending task mapped to the element in {@link #_pendingArticleTasks} if it exists.
	 * @param collectionElement The collection element to look up.
	 * @return The operation that is pending or null if there is none.
	 */
	private synchronized Operation<OperationProgress> getPendingOperation(CollectionElement collectionElement)
	{
		return _pendingArticleTasks.containsKey(collectionElement) ? _pendingArticleTasks.get(collectionElement).request.operation : null;
	}

	/**
	 * Queues the article download request for the specified {@link CollectionElement} to be cancelled the next time the queue is reprioritized.
	 * @param collectionElement The collection element representing the download request to cancel.
	 */
	public synchronized void cancelDownloadRequest(CollectionElement collectionElement)
	{
		final ArticleDownloadFutureTask task = _pendingArticleTasks.get(collectionElement);

		// Only article download tasks are queued for cancellation.
		if(task != null && task.request.type == ArticleDownloadFutureTask.DownloadTaskType.ARTICLE)
		{
			// Cancellation is deferred to the next reprioritize pass instead of happening here.
			_operationTasksToCancel.put(collectionElement, _pendingArticleTasks.get(collectionElement));
		}
	}

	/**
	 * Cancels the operations queued for cancellation and pauses the running operations if a queued task has a higher priority.
	 * Posted to the UI thread with a delay after new requests and focus index changes.
	 */
	private final Runnable _reprioritizeRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			// When immediate reprioritization is off this pass does nothing, and queued
			// cancellations stay until purgeAndDestroy clears them.
			if(_allowImmediateReprioritization)
			{
				// Stop everything.
				_downloadScheduler.pause();

				synchronized(CollectionDownloadManager.this)
				{
					for(final ArticleDownloadFutureTask task : _operationTasksToCancel.values())
					{
						DpsLog.v(DpsLogCategory.ARTICLE_DOWNLOAD, "Cancelling article operation list task after dwell %s", task.request.article);

						// Cancel it and remove it from the queue.
						task.request.operation.cancel();
						_operationTree.remove(task.request.viewableIndex);
					}
					_operationTasksToCancel.clear();
				}

				final Set<ArticleDownloadFutureTask> runningOperationTasks = _downloadScheduler.getRunningTasks();
				// Cancelled tasks are already out of the tree here, so they cannot be picked as
				// the highest priority entry.
				final Map.Entry<Integer, ArticleDownloadFutureTask> highestPriorityEntry = getHighestPriorityEntry();
				final ArticleDownloadFutureTask highestPriorityTask = highestPriorityEntry == null ? null : highestPriorityEntry.getValue();

				if (highestPriorityTask == null || runningOperationTasks.isEmpty())
				{
					DpsLog.v(DpsLogCategory.ARTICLE_DOWNLOAD, "Not reprioritizing download operations. Nothing to reprioritize.");

				}
				else if(isTaskHigherPriority(highestPriorityTask, runningOperationTasks))
				{
					DpsLog.d(DpsLogCategory.ARTICLE_DOWNLOAD, "Clearing download task queue so we can reprioritize. We will pause the currently running operation.");

					// Running operations are paused, not cancelled; their PAUSED handler schedules
					// a clone, so they go back into the tree and run again later.
					_downloadScheduler.clearRunningTasks();

					// Explicitly pause the running operation in favor of the higher priority operation task.
					for(ArticleDownloadFutureTask runningTask : runningOperationTasks)
					{
						runningTask.request.operation.pause();
					}
				}
				else
				{
					DpsLog.v(DpsLogCategory.ARTICLE_DOWNLOAD, "Not reprioritizing download operations. Highest priority task did not change.");
				}

				if(_downloadBlockers.isEmpty())
				{
					// Resume scheduling queued tasks.
					_downloadScheduler.resume();
				}
			}
		}
	};

	private final Signal.Handler<PropertyChange<CollectionScrollPositionManager>> _collectionScrollPositionChangeHandler = new Signal.Handler<PropertyChange<CollectionScrollPositionManager>>()
	{
		@Override
		public void onDispatch(PropertyChange<CollectionScrollPositionManager> data)
		{
			if("scrollPosition".equals(data.getPropertyName()))
			{
				final CollectionScrollPosition oldPosition = (CollectionScrollPosition) data.getOldValue();
				_scrollPosition = (CollectionScrollPosition) data.getNewValue();

				// Only a focus index change triggers reprioritization; other position changes just
				// update the stored position used for distances.
				if(oldPosition.getFocusIndex() != _scrollPosition.getFocusIndex())
				{
					_threadUtils.postOnUiThread(_reprioritizeRunnable, 400L, true);
				}
			}
		}
	};
}

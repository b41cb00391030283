/*
 * Pins every article in a collection. A download blocker is placed on the collection's chunks
 * while each article is registered as a purge blocker and its download requested. The operation
 * then waits on a latch until every requested download is done. One shared handler runs for each
 * download, both directly and from its removed signal. It logs the state, turns any failure into
 * this operation's failure, purges the download manager once on a recoverable
 * DistributionException, counts the latch down and advances progress on completion. cancel, pause
 * and resume pass their effect on to the download manager.
 */
package com.cynovia.sitibv.dpp.russianews.operation.pinning;

import com.cynovia.sitibv.dpp.russianews.collectionview.controller.CollectionScrollPositionManager;
import com.cynovia.sitibv.dpp.russianews.collectionview.pinning.PinUtils;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.model.Article;
import com.cynovia.sitibv.dpp.russianews.model.ContentElement;
import com.cynovia.sitibv.dpp.russianews.model.FilteredCollection;
import com.cynovia.sitibv.dpp.russianews.model.joins.CollectionElement;
import com.cynovia.sitibv.dpp.russianews.operation.Operation;
import com.cynovia.sitibv.dpp.russianews.operation.OperationProgress;
import com.cynovia.sitibv.dpp.russianews.operation.OperationState;
import com.cynovia.sitibv.dpp.russianews.operation.article.CollectionDownloadManager;
import com.cynovia.sitibv.dpp.russianews.operation.exceptions.DistributionException;
import com.cynovia.sitibv.dpp.russianews.operation.purge.PurgeManager;
import com.cynovia.sitibv.dpp.russianews.signal.Signal;
import com.cynovia.sitibv.dpp.russianews.signal.SignalFactory;
import com.cynovia.sitibv.dpp.russianews.signal.collection.ISignalingPagedChunk;
import com.cynovia.sitibv.dpp.russianews.utils.ExceptionUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

public class PinCollectionArticlesOperation extends Operation<OperationProgress> {
	private final FilteredCollection _collection;
	private final String _collectionId;
	/**
	 * Shared by doWork and the handler, which removes finished entries. A concurrent map lets that
	 * removal happen while doWork is still iterating keySet without throwing
	 * ConcurrentModificationException. If the same operation is returned for two articles, it is
	 * stored once.
	 */
	private final Map<Operation, Article> _pendingDownloadOperations = new ConcurrentHashMap<>();
	private final CollectionDownloadManager _downloadManager;

	/**
	 * Volatile because doWork creates it and the handler, possibly on a signal-dispatch thread,
	 * counts it down.
	 */
	private volatile CountDownLatch _latch = null;
	private PinOperationProgress _pinProgress = null;
	/**
	 * Serves as the lock for failure handling and as a once-flag, so purgeAndDestroy runs at most
	 * once however many downloads fail.
	 */
	private AtomicBoolean _aborted = new AtomicBoolean(false);

	@Inject PurgeManager _purgeManager;
	@Inject ExceptionUtils _exceptionUtils;
	@Inject PinUtils _pinUtils;

	public PinCollectionArticlesOperation(CollectionElement collectionElement,
	                                      FilteredCollection collection,
	                                      SignalFactory signalFactory) {
		super(false);

		_isCancelable = true;
		_isPausable = true;
		_collection = collection;
		_collectionId = _collection.getId();

		CollectionScrollPositionManager scrollPositionManager = new CollectionScrollPositionManager(
				collectionElement, collection, CollectionScrollPositionManager.ScrollPositionManagerMode.PINNING,
				signalFactory, false);

		_downloadManager = new CollectionDownloadManager(collectionElement, false, scrollPositionManager,
				signalFactory);
	}

	@Override
	protected void doWork() throws Throwable {
		List<ISignalingPagedChunk> chunks = _collection.getChunks().getChunks();

		// The same chunks list is passed to removeDownloadBlocker only after every handler is
		// attached, so the block covers the whole request-and-attach phase.
		_downloadManager.addDownloadBlocker(chunks, false);

		for (ISignalingPagedChunk chunk : chunks) {
			List<CollectionElement> collectionElements = chunk.getElementsClone();
			// Starts at -1 so the first viewable element gets 0. Non-viewable elements reuse the
			// last viewable index: for the sequence viewable, hidden, viewable, the indexes are 0,
			// 0, 1.
			int viewableIndex = -1;

			for (CollectionElement collectionElement : collectionElements) {
				checkForInterruption();
				if (collectionElement.isViewable()) {
					viewableIndex++;
				}

				ContentElement contentElement = collectionElement.getContentElement();

				if (contentElement instanceof Article) {
					Article article = (Article) contentElement;

					// The article is protected from purging before its download is requested.
					_purgeManager.registerPurgeBlocker(article, _collection, true);
					Operation operation = _downloadManager.requestArticleDownload(_collection, collectionElement,
							article, viewableIndex, true);
					_pendingDownloadOperations.put(operation, article);
				}
			}
		}

		checkForInterruption();

		// The latch count equals the number of distinct queued operations. With no articles it is
		// zero, and await returns immediately.
		_latch = new CountDownLatch(_pendingDownloadOperations.size());
		_pinProgress = new PinOperationProgress(_pendingDownloadOperations.size());
		updateProgress(_pinProgress);

		for (Operation operation : _pendingDownloadOperations.keySet()) {
			// The handler is attached first and then invoked once directly, so an operation that
			// finished before attachment still gets counted down.
			operation.getRemovedSignal().add(_downloadOperationRemovedHandler);
			_downloadOperationRemovedHandler.onDispatch(operation);
		}

		_downloadManager.removeDownloadBlocker(chunks);

		// Blocks until every queued download has reported done through the handler.
		_latch.await();
	}

	private final Signal.Handler<Operation<OperationProgress>> _downloadOperationRemovedHandler =
			new Signal.Handler<Operation<OperationProgress>>() {
				@Override
				public void onDispatch(Operation<OperationProgress> operation) {
					// Runs once per operation from the loop in doWork and again on each dispatch
					// of that operation's removed signal.
					OperationState newState = operation.getState();
					switch (newState) {
						case FAILED:
							Throwable throwable = operation.getThrowable();
							if (throwable instanceof IOException) {
								// Converting here lets a wrapped IO failure be recognised as a
								// DistributionException by the check below.
								throwable = _exceptionUtils.convertIOException((IOException) throwable);
							}

							// Holding the lock makes the getState/setState pair atomic, so
							// concurrent failures record only the first throwable.
							synchronized (_aborted) {
								if (throwable instanceof DistributionException) {
									if (_pinUtils.isRecoverableException((DistributionException) throwable)) {
										if (!_aborted.getAndSet(true)) {
											_downloadManager.purgeAndDestroy();
										}
									}
								}

								if (getState() != OperationState.FAILED) {
									setState(OperationState.FAILED, throwable);
								}
							}
							// falls through to log the state change

						case ACTIVE:
						case CANCELLED:
						case COMPLETED:
						case PAUSED:
							// Looks up the article for the log line; the entry is removed only
							// later, once the operation is done.
							Article article = _pendingDownloadOperations.get(operation);
							DpsLog.v(DpsLogCategory.PINNING, "Status of pin Operation changed to %s for Article %s",
									newState, article.getId());
							break;
					}

					// Any finished operation, whatever its outcome, releases one latch count, but
					// only COMPLETED moves progress. For example, if the maximum is 5 and the
					// latch has 2 left, progress becomes 3.
					if (operation.isDone()) {
						_pendingDownloadOperations.remove(operation);
						_latch.countDown();

						if (operation.getState() == OperationState.COMPLETED) {
							_pinProgress.setCurrentProgress(_pinProgress.getMaxProgress() - _latch.getCount());
							updateProgress(_pinProgress);
						}
					}
				}
			};

	@Override
	public boolean cancel() {
		// The download manager is purged only when the base class accepted the cancel.
		if (super.cancel()) {
			_downloadManager.purgeAndDestroy();
			return true;
		}

		return false;
	}

	@Override
	public boolean pause() {
		if (super.pause()) {
			// Keyed by this operation, so resume removes exactly the blocker that pause added.
			_downloadManager.addDownloadBlocker(this, false);
			return true;
		}

		return false;
	}

	@Override
	public boolean resume() {
		if (super.resume()) {
			_downloadManager.removeDownloadBlocker(this);
			return true;
		}

		return false;
	}

	@Override
	public String getThreadDescription() {
		return _collectionId;
	}
}

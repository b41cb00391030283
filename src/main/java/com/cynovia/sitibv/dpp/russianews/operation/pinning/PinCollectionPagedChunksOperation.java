/*
 * Loads every page of a collection by repeatedly requesting the next page of its leading chunk
 * until that chunk reports complete. Each round checks for interruption, waits for the page-load
 * operation to finish, and turns a failed load into a thrown error, which ends doWork. The leading
 * chunk is read again after each page so the loop test sees the chunk as it stands after the load.
 */
package com.cynovia.sitibv.dpp.russianews.operation.pinning;

import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.model.Collection;
import com.cynovia.sitibv.dpp.russianews.operation.Operation;
import com.cynovia.sitibv.dpp.russianews.operation.OperationProgress;
import com.cynovia.sitibv.dpp.russianews.operation.OperationState;
import com.cynovia.sitibv.dpp.russianews.operation.collection.CollectionLoadMoreElementsOperation;
import com.cynovia.sitibv.dpp.russianews.signal.collection.ISignalingPagedChunk;

/**
 * Fetches all pages of a potentially large collection.
 *
 * Uses {@link Collection#loadMoreElements(
 * com.cynovia.sitibv.dpp.russianews.signal.collection.ISignalingPagedChunk,
 * com.cynovia.sitibv.dpp.russianews.signal.collection.ISignalingPagedChunk.LoadMoreOption)}.
 */
public class PinCollectionPagedChunksOperation extends Operation<OperationProgress> {
	private final Collection _collection;
	private final String _collectionId;

	public PinCollectionPagedChunksOperation(Collection collection) {
		super(false);
		// These flags mark the operation as cancelable and pausable; each page round calls
		// checkForInterruption before loading.
		_isCancelable = true;
		_isPausable = true;
		_collection = collection;
		_collectionId = collection.getId();
	}

	@Override
	protected void doWork() throws Throwable {
		// Any throwable breaks out of the loop, so it is forwarded as is.
		ISignalingPagedChunk leadingChunk = _collection.getLeadingChunk();

		// If the leading chunk is already complete, the loop is skipped and only the final log
		// line is written.
		while (!leadingChunk.isComplete()) {
			checkForInterruption();

			DpsLog.v(DpsLogCategory.PINNING,
					"Chunk size %d/%d. Fetching the next page of collection %s",
					leadingChunk.currentSize(),
					leadingChunk.totalSize(),
					_collectionId);

			CollectionLoadMoreElementsOperation op = _collection.loadMoreElements(
				leadingChunk,
				ISignalingPagedChunk.LoadMoreOption.NEXT);
			op.waitForCompletion(); // Blocks until the page has been fetched.

			if (op.getState() == OperationState.FAILED) {
				Throwable throwable = op.getThrowable();
				// A failed operation with no recorded throwable still fails this one, through a
				// generic exception naming the collection.
				if (null == throwable)
					throw new Exception("Failed to fetch the next page of collection " + _collectionId);
				throw throwable;
			}

			// Re-read the leading chunk to continue with the next page.
			leadingChunk = _collection.getLeadingChunk();
		}

		DpsLog.v(DpsLogCategory.PINNING,
				"Chunk size %d/%d. Finished fetching pages for collection %s",
				leadingChunk.currentSize(),
				leadingChunk.totalSize(),
				_collectionId);
	}

	@Override
	public String getThreadDescription() {
		return _collectionId;
	}
}

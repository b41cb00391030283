/*
 * Operation that removes a collection's pin. It sets the pin state to NONE and persists it. It
 * then releases the collection's hold on purging for each Purgeable content element in its chunks,
 * and for the collection itself. Finally it dismisses the collection's download notification. The
 * purge calls are bracketed by adding and then removing this operation as a purge operation
 * blocker.
 */
package com.cynovia.sitibv.dpp.russianews.operation.pinning;

import com.cynovia.sitibv.dpp.russianews.collectionview.pinning.PinUtils;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.model.ContentElement;
import com.cynovia.sitibv.dpp.russianews.model.FilteredCollection;
import com.cynovia.sitibv.dpp.russianews.model.Purgeable;
import com.cynovia.sitibv.dpp.russianews.model.joins.CollectionElement;
import com.cynovia.sitibv.dpp.russianews.operation.Operation;
import com.cynovia.sitibv.dpp.russianews.operation.OperationProgress;
import com.cynovia.sitibv.dpp.russianews.operation.purge.PurgeManager;
import com.cynovia.sitibv.dpp.russianews.signal.collection.ISignalingPagedChunk;

import java.util.List;

import javax.inject.Inject;

public class UnpinCollectionOperation extends Operation<OperationProgress> {
	@Inject
	PinUtils _pinUtils;
	@Inject
	PurgeManager _purgeManager;
	private final FilteredCollection _collection;
	private final String _collectionId;

	public UnpinCollectionOperation(FilteredCollection collection) {
		super(true);
		_collection = collection;
		_collectionId = collection.getId();
	}

	@Override
	protected void doWork() throws Throwable {
		DpsLog.v(DpsLogCategory.PINNING, "Clearing pin state on Collection %s", _collectionId);
		_collection.setPinState(_key, this, FilteredCollection.PinState.NONE);
		_collection.persist();

		// Unregister this collection as a purge blocker of its elements and of itself.
		_purgeManager.addPurgeOperationBlocker(this);
		// Only elements in the chunks returned here are visited.
		List<ISignalingPagedChunk> chunks = _collection.getChunks().getChunks();
		for (ISignalingPagedChunk chunk : chunks) {
			List<CollectionElement> collectionElements = chunk.getElements();
			for (CollectionElement collectionElement : collectionElements) {
				ContentElement contentElement = collectionElement.getContentElement();
				// Only Purgeable content elements can be passed to unregisterPurgeBlocker, so all
				// others are skipped.
				if (contentElement instanceof Purgeable) {
					_purgeManager.unregisterPurgeBlocker((Purgeable)contentElement, _collection, true, false);
				}
			}
		}
		// The collection is unregistered as a blocker of itself, using the same two flags as for
		// its elements.
		_purgeManager.unregisterPurgeBlocker(_collection, _collection, true, false);
		_purgeManager.removePurgeOperationBlocker(this);

		// Dismiss any active swipeable downloading notification for this collection
		_pinUtils.dismissSwipeableDownloadNotification(_collection);
	}

	@Override
	public String getThreadDescription() {
		return _collectionId;
	}
}

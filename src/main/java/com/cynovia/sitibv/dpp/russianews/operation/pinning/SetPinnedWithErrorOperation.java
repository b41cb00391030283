/*
 * Operation that records a failed pin by setting PINNED_WITH_ERROR on a filtered collection and
 * persisting it. The pin list requests one from the collection, starts it and waits for it when a
 * download fails with a non-recoverable DistributionException.
 */
package com.cynovia.sitibv.dpp.russianews.operation.pinning;

import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.model.FilteredCollection;
import com.cynovia.sitibv.dpp.russianews.operation.Operation;
import com.cynovia.sitibv.dpp.russianews.operation.OperationProgress;

public class SetPinnedWithErrorOperation extends Operation<OperationProgress> {
	private final FilteredCollection _collection;
	private final String _collectionId;

	public SetPinnedWithErrorOperation(FilteredCollection collection) {
		super(true);
		_collection = collection;
		_collectionId = collection.getId();
	}

	@Override
	protected void doWork() throws Throwable {
		// If the collection is already in this state, nothing is written, so repeated failures
		// persist only once.
		if (!_collection.isPinStateSet(FilteredCollection.PinState.PINNED_WITH_ERROR)) {
			DpsLog.v(DpsLogCategory.PINNING, "Setting flag %s on Collection %s", FilteredCollection.PinState.PINNED_WITH_ERROR, _collectionId);
			_collection.setPinState(_key, this, FilteredCollection.PinState.PINNED_WITH_ERROR);
			_collection.persist();
		}
	}

	@Override
	public String getThreadDescription() {
		return _collectionId;
	}
}

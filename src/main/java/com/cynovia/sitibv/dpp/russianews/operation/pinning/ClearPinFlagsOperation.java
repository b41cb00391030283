/*
 * Resets a filtered collection's pin state to NONE and persists the change, logging the collection
 * id first. The id is read once in the constructor, so doWork and getThreadDescription both report
 * it without going back to the collection.
 */
package com.cynovia.sitibv.dpp.russianews.operation.pinning;

import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.model.FilteredCollection;
import com.cynovia.sitibv.dpp.russianews.operation.Operation;
import com.cynovia.sitibv.dpp.russianews.operation.OperationProgress;

public class ClearPinFlagsOperation extends Operation<OperationProgress> {
	private final FilteredCollection _collection;
	private final String _collectionId;

	public ClearPinFlagsOperation(FilteredCollection collection) {
		super(true);
		_collection = collection;
		_collectionId = collection.getId();
	}

	@Override
	protected void doWork() throws Throwable {
		DpsLog.v(DpsLogCategory.PINNING, "Clearing pin state on Collection %s", _collectionId);
		_collection.setPinState(_key, this, FilteredCollection.PinState.NONE);
		_collection.persist();
	}

	@Override
	public String getThreadDescription() {
		return _collectionId;
	}
}

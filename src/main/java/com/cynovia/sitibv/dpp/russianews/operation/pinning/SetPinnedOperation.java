/*
 * Operation that marks a filtered collection PINNED and persists the change. If PINNED is already
 * set, it returns without writing, so repeated runs cause no extra persist.
 */
package com.cynovia.sitibv.dpp.russianews.operation.pinning;

import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.model.FilteredCollection;
import com.cynovia.sitibv.dpp.russianews.operation.Operation;
import com.cynovia.sitibv.dpp.russianews.operation.OperationProgress;

public class SetPinnedOperation extends Operation<OperationProgress> {
	private final FilteredCollection _collection;
	private final String _collectionId;

	public SetPinnedOperation(FilteredCollection collection) {
		// super(true) matches the other pin-state operations in this package; the page loader
		// passes false.
		super(true);
		_collection = collection;
		_collectionId = collection.getId();
	}

	@Override
	protected void doWork() throws Throwable {
		if (!_collection.isPinStateSet(FilteredCollection.PinState.PINNED)) {
			DpsLog.v(DpsLogCategory.PINNING, "Setting flag %s on Collection %s", FilteredCollection.PinState.PINNED, _collectionId);
			_collection.setPinState(_key, this, FilteredCollection.PinState.PINNED);
			_collection.persist();
		}
	}

	@Override
	public String getThreadDescription() {
		return _collectionId;
	}
}

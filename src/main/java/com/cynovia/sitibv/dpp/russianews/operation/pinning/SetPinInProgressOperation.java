/*
 * Operation that marks a filtered collection PIN_IN_PROGRESS and persists the change, unless the
 * collection already reports PINNED, in which case it does nothing.
 */
package com.cynovia.sitibv.dpp.russianews.operation.pinning;

import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.model.FilteredCollection;
import com.cynovia.sitibv.dpp.russianews.operation.Operation;
import com.cynovia.sitibv.dpp.russianews.operation.OperationProgress;

public class SetPinInProgressOperation extends Operation<OperationProgress> {
	private final FilteredCollection _collection;
	private final String _collectionId;

	public SetPinInProgressOperation(FilteredCollection collection) {
		super(true);
		_collection = collection;
		_collectionId = collection.getId();
	}

	@Override
	protected void doWork() throws Throwable {
		// Skipping when PINNED keeps a finished pin from being reopened and makes repeated runs
		// harmless.
		if (!_collection.isPinStateSet(FilteredCollection.PinState.PINNED)) {
			DpsLog.v(DpsLogCategory.PINNING, "Setting flag %s on Collection %s", FilteredCollection.PinState.PIN_IN_PROGRESS, _collectionId);
			// _key and this come from the Operation base class and are passed along with the new
			// state.
			_collection.setPinState(_key, this, FilteredCollection.PinState.PIN_IN_PROGRESS);
			_collection.persist();
		}
	}

	@Override
	public String getThreadDescription() {
		return _collectionId;
	}
}

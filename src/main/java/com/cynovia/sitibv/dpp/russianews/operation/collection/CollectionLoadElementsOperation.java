/*
 * Runs the collection's synchronous load toward a target as operation work, then persists the
 * collection so the chunks it loaded are saved.
 */
package com.cynovia.sitibv.dpp.russianews.operation.collection;

import com.cynovia.sitibv.dpp.russianews.collectionview.controller.LoadAtTarget;
import com.cynovia.sitibv.dpp.russianews.model.Collection;
import com.cynovia.sitibv.dpp.russianews.operation.Operation;

/**
 * An operation to save a long running calculation(loading the correct pagedchunks) on the collection.
 * 
 */
public class CollectionLoadElementsOperation extends Operation<Void> {

	private final Collection _collection;
	private final LoadAtTarget _loadAtTarget;

	public CollectionLoadElementsOperation(Collection collection, LoadAtTarget loadAtTarget) {
		super(true);
		_collection = collection;
		_loadAtTarget = loadAtTarget;
	}

	@Override
	protected void doWork() throws Throwable {
		// persist is reached only if loadAtSync returns without throwing.
		_collection.loadAtSync(_loadAtTarget);
		_collection.persist();
	}
}

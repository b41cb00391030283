/*
 * Brings a non-search filtered collection up to date: it fetches the latest descriptor through the
 * inherited getLatestVersion, then either asks the helper for fresh restricted-content visibility
 * or carries over the visibility stored on the latest entity. It processes dependencies only for
 * descriptors the entity factory does not yet hold. The resulting entity is persisted and set as
 * latest, and then the reference is marked complete and persisted.
 */
package com.cynovia.sitibv.dpp.russianews.operation.update;

import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.entitlement.ContentVisibilityResponse;
import com.cynovia.sitibv.dpp.russianews.model.FilteredCollection;
import com.cynovia.sitibv.dpp.russianews.model.FilteredCollectionData;
import com.cynovia.sitibv.dpp.russianews.model.joins.UnversionedReference;
import com.cynovia.sitibv.dpp.russianews.model.vo.CollectionDescriptor;
import com.cynovia.sitibv.dpp.russianews.model.vo.EntityDescriptor;
import com.cynovia.sitibv.dpp.russianews.operation.helpers.CollectionDependencyHelper;

import javax.inject.Inject;

public class CollectionUpdateCheckOperation extends EntityUpdateCheckOperation<FilteredCollection> {

	@Inject CollectionDependencyHelper _helper;

	private UnversionedReference<FilteredCollection> _collection;
	/**
	 * Passed unchanged to the helper's updateDependencies as its second argument.
	 */
	private boolean _isTopLevelCollection;

	/**
	 * When true, a fresh visibility check is made even if the descriptor is the same and the
	 * stored visibility has not expired.
	 */
	private boolean _forceVisibilityCheck;

	public CollectionUpdateCheckOperation(UnversionedReference<FilteredCollection> collection, boolean isTopLevelCollection, boolean forceVisibilityCheck) {
		super(collection);
		_collection = collection;
		_isTopLevelCollection = isTopLevelCollection;
		_forceVisibilityCheck = forceVisibilityCheck;
	}

	@Override
	protected void doWork() throws Throwable {
		// Search collections skip the whole update, so here they are neither fetched nor marked
		// complete.
		if (!_collection.getCurrent().isSearch()) {
			DpsLog.i(DpsLogCategory.PERFORMANCE, "Update Requested: %s", DpsLog.getName(_collection.getCurrent()));
			CollectionDescriptor desc = (CollectionDescriptor)getLatestVersion();
			DpsLog.i(DpsLogCategory.PERFORMANCE, "Update Response: %s", DpsLog.getName(_collection.getCurrent()));
			if (desc != null) {
				/*
				 * If the collection hasn't changed, and our visibility hasn't expired, and we were
				 * not asked to force an update, just update our visibility to match the latest.
				 */
				if (_forceVisibilityCheck
						|| !_collection.getLatest().getEdsCollection().isSame(desc)
						|| _collection.getVisibilityExpireTimestamp() <= System.currentTimeMillis()
						|| _collection.shouldForceAutoUpdate()
						|| _collection.shouldTryAutoUpdate()) {

					desc.contentVisibilityResponse = _helper.checkRestrictedContentVisibility(desc);

					if (desc.contentVisibilityResponse != null) {
						// The expiry is the timestamp plus the duration, e.g. 1000 + 300 = 1300;
						// the condition above asks for fresh visibility again once
						// System.currentTimeMillis() reaches 1300.
						_collection.setVisibilityExpireTimestamp(desc.contentVisibilityResponse.timestamp + desc.contentVisibilityResponse.duration);
					}
				} else {
					// On the reuse path the previous map and hash are copied into a new response;
					// with no previous data, the descriptor's response stays as getLatestVersion
					// produced it.
					FilteredCollectionData previousData = _collection.getLatest().getFilteredCollectionData();
					if (previousData != null) {
						desc.contentVisibilityResponse = new ContentVisibilityResponse();
						desc.contentVisibilityResponse.contentVisibilityMap = previousData.getVisibilityMap();
						desc.contentVisibilityResponse.hash = previousData.getVisibilityHash();
					}
				}

				// Only descriptors with no matching filtered collection in the factory have their
				// dependencies processed; a known one is reused below as it is.
				if (!_entityFactory.hasFilteredCollection(desc)) {
					processDependencies(desc);
				}

				FilteredCollection latestEntity = _entityFactory.getOrCreateFilteredCollection(desc);
				latestEntity.persist();
				_collection.setLatest(latestEntity);
			} else {
				// Throwing here skips setUpdateCompleted and persist, so the reference is left
				// unmarked.
				throw new Throwable("Get latest version did not produce a new descriptor.");
			}

			_collection.setUpdateCompleted();
			_collection.persist();
			DpsLog.i(DpsLogCategory.PERFORMANCE, "Update Done: %s", DpsLog.getName(_collection.getCurrent()));
		}
	}

	@Override
	protected void processDependencies(EntityDescriptor newDesc) throws Throwable {
		CollectionDescriptor cd = (CollectionDescriptor)newDesc;
		// The last argument is true when there is no visibility response or its map is null.
		_helper.updateDependencies(
				(CollectionDescriptor)newDesc,
				_isTopLevelCollection,
				cd.contentVisibilityResponse == null || cd.contentVisibilityResponse.contentVisibilityMap == null);
	}

	@Override
	public String getThreadDescription() {
		return _collection.toString();
	}
}

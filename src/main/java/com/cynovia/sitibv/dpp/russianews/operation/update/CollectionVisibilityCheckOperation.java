/*
 * Refreshes only the content visibility of a filtered collection, without fetching a newer
 * collection descriptor. A descriptor is built from the current entity's id and self href and
 * filled with the entitlement service's visibility answer. The factory turns it into an entity,
 * which is persisted and set as the reference's latest.
 */
package com.cynovia.sitibv.dpp.russianews.operation.update;

import com.cynovia.sitibv.dpp.russianews.entitlement.EntitlementService;
import com.cynovia.sitibv.dpp.russianews.model.FilteredCollection;
import com.cynovia.sitibv.dpp.russianews.model.joins.UnversionedReference;
import com.cynovia.sitibv.dpp.russianews.model.vo.CollectionDescriptor;

import javax.inject.Inject;

public class CollectionVisibilityCheckOperation extends EntityUpdateCheckOperation<FilteredCollection> {

	@Inject
	EntitlementService _entitlementService;

	private UnversionedReference<FilteredCollection> _collection;

	public CollectionVisibilityCheckOperation(UnversionedReference<FilteredCollection> collection) {
		super(collection);

		_collection = collection;
	}

	@Override
	protected void doWork() throws Throwable {
		FilteredCollection currentEntity = _collection.getCurrent();

		// Fake out a Collection Descriptor so we can get the content visibility.
		CollectionDescriptor desc = new CollectionDescriptor();
		desc.entityId = currentEntity.getEntityId();
		desc.selfHref = currentEntity.getEdsCollection().getSelfHref();
		desc.isSideloaded = false;

		desc.contentVisibilityResponse = _entitlementService.getContentVisibility(_collection.getCurrent().getRestrictedContentMetadataMap());

		if (desc.contentVisibilityResponse != null) {
			// The expiry is the response timestamp plus its duration; with no response, the old
			// expiry stays.
			_collection.setVisibilityExpireTimestamp(desc.contentVisibilityResponse.timestamp + desc.contentVisibilityResponse.duration);
		}

		// The factory returns an existing or a new filtered collection for this descriptor, and
		// that entity is saved before the reference that points at it.
		FilteredCollection latestEntity = _entityFactory.getOrCreateFilteredCollection(desc);
		latestEntity.persist();
		_collection.setLatest(latestEntity);
		_collection.persist();
	}

	@Override
	public String getThreadDescription() {
		return _collection.toString();
	}
}

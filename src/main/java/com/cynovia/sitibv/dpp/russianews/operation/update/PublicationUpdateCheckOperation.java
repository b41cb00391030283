/*
 * Extends the generic update check for publications. Before a new publication version is created,
 * its top-level collection is resolved through the entity factory. When that collection differs
 * from the current publication's, it is refreshed or update-checked synchronously.
 */
package com.cynovia.sitibv.dpp.russianews.operation.update;

import com.cynovia.sitibv.dpp.russianews.model.Collection;
import com.cynovia.sitibv.dpp.russianews.model.Publication;
import com.cynovia.sitibv.dpp.russianews.model.joins.UnversionedReference;
import com.cynovia.sitibv.dpp.russianews.model.vo.CollectionDescriptor;
import com.cynovia.sitibv.dpp.russianews.model.vo.EntityDescriptor;
import com.cynovia.sitibv.dpp.russianews.model.vo.PublicationDescriptor;

public class PublicationUpdateCheckOperation extends EntityUpdateCheckOperation<Publication> {

	private UnversionedReference<Publication> _publication;

	public PublicationUpdateCheckOperation(UnversionedReference<Publication> entity) {
		super(entity);
		_publication = entity;
	}

	@Override
	protected void processDependencies(EntityDescriptor newDesc) throws Throwable {
		PublicationDescriptor desc = (PublicationDescriptor)newDesc;
		CollectionDescriptor topLevelContentDescriptor = Publication.getTopLevelContentDescriptor(desc);
		if (topLevelContentDescriptor != null) {
			Collection topLevelCollection = _entityFactory.getOrCreateFilteredCollection(topLevelContentDescriptor);
			UnversionedReference<Collection> reference = _entityFactory.getOrCreateUnversionedReference(topLevelContentDescriptor.entityId, topLevelCollection);
			if (!_publication.getCurrent().getTopLevelContent().getContentElement().getEntityId().equals(topLevelCollection.getEntityId())) {
				// A shell entity is refreshed and any other gets an update check; either way the
				// call blocks until it completes.
				if (reference.getCurrent().isShell()) {
					reference.getCurrent().refresh().waitForCompletion();
				} else {
					reference.checkForUpdate(true, false).waitForCompletion();
				}
			}
		} else {
			// Throwing stops the base doWork before the new publication entity is created.
			throw new Exception("No top level collection in the publication descriptor");
		}
	}
}

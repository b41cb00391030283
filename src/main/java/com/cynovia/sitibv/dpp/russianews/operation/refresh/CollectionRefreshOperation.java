/*
 * Refreshes a collection the way EntityRefreshOperation does, and adds a dependency update on the
 * fetched descriptor before that descriptor is applied.
 */
package com.cynovia.sitibv.dpp.russianews.operation.refresh;

import com.cynovia.sitibv.dpp.russianews.model.Collection;
import com.cynovia.sitibv.dpp.russianews.model.vo.CollectionDescriptor;
import com.cynovia.sitibv.dpp.russianews.model.vo.EntityDescriptor;
import com.cynovia.sitibv.dpp.russianews.operation.helpers.CollectionDependencyHelper;

import javax.inject.Inject;

public class CollectionRefreshOperation extends EntityRefreshOperation {
	@Inject CollectionDependencyHelper _helper;
	private final Collection _collection;

	public CollectionRefreshOperation(Collection collection) {
		super(collection);
		_collection = collection;
	}

	@Override
	protected void processDependencies(EntityDescriptor newDesc)
			throws Throwable {
		CollectionDescriptor cd = (CollectionDescriptor) newDesc;
		// The third argument is true when the descriptor carries no visibility data. A null
		// contentVisibilityResponse gives true, and so does one with a null contentVisibilityMap;
		// a filled map gives false.
		_helper.updateDependencies(
				(CollectionDescriptor) newDesc,
				false, // not a search
				cd.contentVisibilityResponse == null || cd.contentVisibilityResponse.contentVisibilityMap == null // get remote visibility
		);
	}

}

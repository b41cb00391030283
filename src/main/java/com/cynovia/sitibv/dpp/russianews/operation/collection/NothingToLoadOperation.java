package com.cynovia.sitibv.dpp.russianews.operation.collection;

import com.cynovia.sitibv.dpp.russianews.ViewerExceptionCode;
import com.cynovia.sitibv.dpp.russianews.operation.Operation;
import com.cynovia.sitibv.dpp.russianews.operation.exceptions.DistributionException;

/**
 * The load of a sideload folder or a dev server's article list that found no article: it fails as
 * content not found, so that the splash screen shows that error and its retry button.
 */
public class NothingToLoadOperation extends Operation<Void> {

	private final String _source;

	public NothingToLoadOperation(String source) {
		super(false);
		_source = source;
	}

	@Override
	protected void doWork() throws Throwable {
		throw new DistributionException(ViewerExceptionCode.NOT_FOUND, "No article in " + _source + ". ", null, null, -1);
	}
}

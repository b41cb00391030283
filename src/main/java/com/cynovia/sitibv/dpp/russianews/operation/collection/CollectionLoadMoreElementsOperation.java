/*
 * Wraps a paged chunk's loadMore call in an operation so fetching further elements runs as
 * operation work instead of on the caller.
 */
package com.cynovia.sitibv.dpp.russianews.operation.collection;

import com.cynovia.sitibv.dpp.russianews.operation.Operation;
import com.cynovia.sitibv.dpp.russianews.signal.collection.ISignalingPagedChunk;

public class CollectionLoadMoreElementsOperation extends Operation<Void> {

	private final ISignalingPagedChunk _elements;
	private final ISignalingPagedChunk.LoadMoreOption _option;

	public CollectionLoadMoreElementsOperation(ISignalingPagedChunk elements, ISignalingPagedChunk.LoadMoreOption option) {
		super(true);
		_elements = elements;
		_option = option;
	}

	@Override
	protected void doWork() throws Throwable {
		// _key comes from the Operation base class and is passed along with the chosen option.
		_elements.loadMore(_key, _option);
	}
}

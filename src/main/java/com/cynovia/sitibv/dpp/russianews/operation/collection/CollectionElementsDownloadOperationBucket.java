/*
 * Groups two pin-download operations for one filtered collection into an operation bucket. The
 * first fetches the browse page unless the collection says that part is already downloaded; the
 * second always fetches the articles of the given collection element. The OperationFactory field
 * is filled by member injection after construction, so items must not be submitted before
 * injection has run. Only the articles operation feeds its progress back into the bucket, through
 * the shared handler that calls updateProgress.
 */
package com.cynovia.sitibv.dpp.russianews.operation.collection;

import com.cynovia.sitibv.dpp.russianews.model.FilteredCollection;
import com.cynovia.sitibv.dpp.russianews.model.joins.CollectionElement;
import com.cynovia.sitibv.dpp.russianews.operation.FileListDownloadOperation;
import com.cynovia.sitibv.dpp.russianews.operation.FileListDownloadProgress;
import com.cynovia.sitibv.dpp.russianews.operation.Operation;
import com.cynovia.sitibv.dpp.russianews.operation.OperationBucket;
import com.cynovia.sitibv.dpp.russianews.operation.OperationFactory;
import com.cynovia.sitibv.dpp.russianews.operation.OperationProgress;
import com.cynovia.sitibv.dpp.russianews.signal.Signal;

import javax.inject.Inject;

public class CollectionElementsDownloadOperationBucket extends OperationBucket {

	/**
	 * Filled by the injection adapter, not by the constructor, so it stays null until members are
	 * injected.
	 */
	@Inject
	OperationFactory _operationFactory;

	private final CollectionElement _collectionElement;
	private final FilteredCollection _collection;


	/**
	 * Copies each progress dispatch of an operation it is attached to into the bucket's own
	 * progress; the cast expects the operation to report an OperationProgress.
	 */
	private final Signal.Handler<Operation> _progressHandler = new Signal.Handler<Operation>() {
		@Override
		public void onDispatch(Operation operation) {
			updateProgress((OperationProgress) operation.getProgress());
		}
	};

	public CollectionElementsDownloadOperationBucket(CollectionElement collectionElement, FilteredCollection collection) {
		_collectionElement = collectionElement;
		_collection = collection;
	}

	@Override
	protected OperationBucketItem[] getItems() {
		OperationBucketItem downloadBrowsePage = new OperationBucketItem() {
			@Override
			public boolean needsToPerformOperation() {
				// Once the browse page part is marked downloaded, this item is skipped.
				return !_collection.isDownloaded(FilteredCollection.DownloadPart.BROWSE_PAGE);
			}

			@Override
			public Operation submitOperation(FileListDownloadOperation.DownloadTaskProgressListener progressListener) throws Exception {
				// The given listener is not used here; the operation is started before it is
				// returned.
				Operation op = _operationFactory.createPinCollectionBrowsePageOperation(_collection, null);
				op.start();
				return op;
			}
		};
		OperationBucketItem downloadArticles = new OperationBucketItem() {

			@Override
			public boolean needsToPerformOperation() {
				return true;
			}

			@Override
			public Operation submitOperation(FileListDownloadOperation.DownloadTaskProgressListener progressListener) throws Exception {
				Operation op = _operationFactory.createPinCollectionArticlesOperation(_collectionElement, _collection);
				// Attached before start so progress dispatched as soon as the operation runs
				// already reaches the bucket.
				op.getProgressSignal().add(_progressHandler);
				op.start();
				return op;
			}
		};

		return new OperationBucketItem[] { downloadBrowsePage, downloadArticles };
	}

	@Override
	protected FileListDownloadProgress getInitialDownloadProgress() {
		return null;
	}

	@Override
	protected void onOperationFailure() {
	}

	@Override
	protected void onOperationSuccess() {
	}

	@Override
	public String getThreadDescription() {
		// The collection id serves as the thread description.
		return _collection.getId();
	}
}

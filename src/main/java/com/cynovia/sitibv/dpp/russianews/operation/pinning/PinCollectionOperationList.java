/*
 * Builds the ordered list of steps that pins one filtered collection and retires the pin on its
 * other versions. getItems returns, in order: clear-pin-flag steps for each other version that
 * still has a pin state, a step that sets PIN_IN_PROGRESS, steps that download the collection's
 * pages and elements, a step that sets PINNED, and unpin steps for those same other versions. The
 * other versions are looked up once through DatabaseUtils and cached, so both groups of steps
 * cover the same set. A failed download step that ends in a non-recoverable DistributionException
 * switches the collection to PINNED_WITH_ERROR.
 */
package com.cynovia.sitibv.dpp.russianews.operation.pinning;

import com.cynovia.sitibv.dpp.russianews.collectionview.pinning.PinManager;
import com.cynovia.sitibv.dpp.russianews.collectionview.pinning.PinUtils;
import com.cynovia.sitibv.dpp.russianews.model.Collection;
import com.cynovia.sitibv.dpp.russianews.model.FilteredCollection;
import com.cynovia.sitibv.dpp.russianews.model.joins.CollectionElement;
import com.cynovia.sitibv.dpp.russianews.operation.Operation;
import com.cynovia.sitibv.dpp.russianews.operation.OperationFactory;
import com.cynovia.sitibv.dpp.russianews.operation.OperationList;
import com.cynovia.sitibv.dpp.russianews.operation.OperationProgress;
import com.cynovia.sitibv.dpp.russianews.operation.exceptions.DistributionException;
import com.cynovia.sitibv.dpp.russianews.utils.DatabaseUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;

public class PinCollectionOperationList extends OperationList {

	@Inject
	OperationFactory _operationFactory;
	@Inject
	PinUtils _pinUtils;
	@Inject
	PinManager _pinManager;
	@Inject
	DatabaseUtils _databaseUtils;

	private final CollectionElement _collectionElement;
	private final FilteredCollection _collection;
	/**
	 * Lazily filled by priorPinnedVersions; null means not yet loaded.
	 */
	private List<FilteredCollection> _priorPinnedVersions;

	public PinCollectionOperationList(CollectionElement collectionElement, FilteredCollection collection) {
		_collectionElement = collectionElement;
		_collection = collection;
	}

	public Collection getCollection() {
		return _collection;
	}

	private List<FilteredCollection> priorPinnedVersions() {
		// Other versions of this collection that still carry a pin state; computed once and cached.
		if (null == _priorPinnedVersions) {
			_priorPinnedVersions = _databaseUtils.getOtherVersionFilteredCollections(_collection.getEntityId(), _collection.getId());
			for (Iterator<FilteredCollection> priorVersionsIterator = _priorPinnedVersions.iterator(); priorVersionsIterator.hasNext();) {
				// Versions without any pin state need no cleanup.
				FilteredCollection collection = priorVersionsIterator.next();
				// Removing through the iterator keeps the loop valid, but it requires the list
				// returned by getOtherVersionFilteredCollections to allow removal.
				if (collection.isPinStateSet(FilteredCollection.PinState.NONE))
					priorVersionsIterator.remove();
			}
		}
		return _priorPinnedVersions;
	}

	private List<OperationListItem> clearPinFlagsOnPriorVersions() {
		List<OperationListItem> ops = new ArrayList<OperationListItem>();
		// One item per cached prior version; with no such versions the list is empty and getItems
		// starts directly with setPinInProgress.
		for (final FilteredCollection priorVersion : priorPinnedVersions()) {
			ops.add(new OperationListItem() {
				@Override
				public boolean needsToPerformOperation() {
					// There is no state check here; the only selection is the PinState.NONE filter
					// applied when the list was cached.
					return true;
				}

				@Override
				public Operation<OperationProgress> submitOperation() throws Exception {
					Operation op = priorVersion.getOrCreateClearPinFlagsOperation();
					op.resume();
					return op;
				}

				@Override
				public void onFailure(Operation op) throws Exception {
					// No consequences for an error here
				}
			});
		}
		return ops;
	}

	private List<OperationListItem> unpinPriorVersions() {
		List<OperationListItem> ops = new ArrayList<OperationListItem>();
		for (final FilteredCollection priorVersion : priorPinnedVersions()) {
			ops.add(new OperationListItem() {
				@Override
				public boolean needsToPerformOperation() {
					return true;
				}

				@Override
				public Operation<OperationProgress> submitOperation() throws Exception {
					// Unpinning is delegated to PinManager, which supplies the operation to return
					// instead of this item resuming one itself.
					return _pinManager.unpinCollection(priorVersion);
				}

				@Override
				public void onFailure(Operation op) throws Exception {
					// No consequences for an error here
				}
			});
		}
		return ops;
	}

	@Override
	protected OperationListItem[] getItems() {

		OperationListItem setPinInProgress = new OperationListItem() {
			public boolean needsToPerformOperation() {
				// Runs only when the collection reports NONE or PINNED_WITH_ERROR; otherwise this
				// step is skipped.
				return _collection.isPinStateSet(FilteredCollection.PinState.NONE) || _collection.isPinStateSet(FilteredCollection.PinState.PINNED_WITH_ERROR);
			}

			public Operation<OperationProgress> submitOperation() throws Exception {
				Operation op = _collection.getOrCreateSetPinInProgressOperation();
				op.resume();
				return op;
			}

			@Override
			public void onFailure(Operation op) throws Exception {
				// Failures are ignored
			}
		};

		// Download content of each page of the collection.
		//
		OperationListItem downloadCollectionPagedChunks = new OperationListItem() {
			public boolean needsToPerformOperation() {
				// Both download steps and setPinned are gated on PIN_IN_PROGRESS, so they follow
				// on from the setPinInProgress step.
				return _collection.isPinStateSet(FilteredCollection.PinState.PIN_IN_PROGRESS);
			}

			public Operation<OperationProgress> submitOperation() throws Exception {
				Operation op = _collection.getOrCreatePinPagedChunksOperation();
				op.resume();
				return op;
			}

			@Override
			public void onFailure(Operation op) throws Exception {
				// Qualified with the outer class because an unqualified onFailure(op) here would
				// resolve to this anonymous method and call itself endlessly.
				PinCollectionOperationList.this.onFailure(op);
			}
		};

		// download content of each element in the collection.
		//
		OperationListItem downloadCollectionElements = new OperationListItem() {
			public boolean needsToPerformOperation() {
				return _collection.isPinStateSet(FilteredCollection.PinState.PIN_IN_PROGRESS);
			}

			public Operation<OperationProgress> submitOperation() throws Exception {
				// Unlike the other steps, this operation is newly built by the factory and
				// started, not fetched with getOrCreate and resumed.
				Operation op = _operationFactory.createCollectionElementsDownloadOperationBucket(_collectionElement, _collection);

				op.start();
				return op;
			}

			@Override
			public void onFailure(Operation op) throws Exception {
				PinCollectionOperationList.this.onFailure(op);
			}
		};

		// Mark the collection as being pinned
		//
		OperationListItem setPinned = new OperationListItem() {
			public boolean needsToPerformOperation() {
				return _collection.isPinStateSet(FilteredCollection.PinState.PIN_IN_PROGRESS);
			}

			public Operation<OperationProgress> submitOperation() throws Exception {
				Operation op = _collection.getOrCreateSetPinnedOperation();
				op.resume();
				return op;
			}

			@Override
			public void onFailure(Operation op) throws Exception {
				// Failures are ignored
			}
		};

		// clearPinFlagsOnPriorVersions returns a fresh ArrayList, so the remaining steps are
		// appended to it in place.
		List<OperationListItem> operationListItems = clearPinFlagsOnPriorVersions();
		operationListItems.add(setPinInProgress);
		operationListItems.add(downloadCollectionPagedChunks);
		operationListItems.add(downloadCollectionElements);
		operationListItems.add(setPinned);

		// The prior-version unpin steps come last in the array, after setPinned.
		operationListItems.addAll(unpinPriorVersions());

		return operationListItems.toArray(new OperationListItem[operationListItems.size()]);
	}

	/**
	 * Only a DistributionException that PinUtils judges not recoverable changes state: the
	 * collection moves to PINNED_WITH_ERROR, and this call blocks until that operation completes.
	 * Any other throwable, including null, leaves the state unchanged.
	 */
	private void onFailure(Operation op) throws Exception {
		Throwable throwable = op.getThrowable();
		if (throwable instanceof DistributionException && !_pinUtils.isRecoverableException((DistributionException) throwable)) {
			Operation operation = _collection.getOrCreateSetPinnedWithErrorOperation();
			operation.start();
			operation.waitForCompletion();
		}
	}

	@Override
	public String getThreadDescription() {
		return _collection.getName();
	}

}

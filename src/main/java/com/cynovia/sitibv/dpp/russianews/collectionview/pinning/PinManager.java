/*
 * Decides which FilteredCollection downloads (pins) run, keeping a stack of CollectionToPin
 * entries and a map from each collection to its PinCollectionOperationList. Only the entry on top
 * of the stack is meant to run: pinCollection pushes the requested collection or moves it to the
 * top, pauses the previous top, and resumes, recreates or starts that collection's operation. When
 * an operation is removed, its handler calls removeCollectionAndBeginNextPinInStack, which drops
 * the entry and calls pinCollection again for the new top. Network reconnects and
 * CollectionActivity resumes call retryPinningIfNecessary, which restarts a failed top operation.
 * The stack and map are only touched while holding the PinManager monitor, and that lock is
 * reentrant, so the internal calls back into pinCollection are allowed.
 */
package com.cynovia.sitibv.dpp.russianews.collectionview.pinning;

import android.app.Activity;
import android.net.NetworkInfo;

import com.adobe.creativesdk.foundation.auth.AdobeAuthUserProfile;
import com.adobe.creativesdk.foundation.auth.AdobeUXAuthManager;
import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.analytics.CollectionEvents;
import com.cynovia.sitibv.dpp.russianews.collectionview.CollectionActivity;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.model.FilteredCollection;
import com.cynovia.sitibv.dpp.russianews.model.joins.CollectionElement;
import com.cynovia.sitibv.dpp.russianews.operation.Operation;
import com.cynovia.sitibv.dpp.russianews.operation.OperationFactory;
import com.cynovia.sitibv.dpp.russianews.operation.OperationProgress;
import com.cynovia.sitibv.dpp.russianews.operation.OperationState;
import com.cynovia.sitibv.dpp.russianews.operation.pinning.PinCollectionOperationList;
import com.cynovia.sitibv.dpp.russianews.signal.PropertyChange;
import com.cynovia.sitibv.dpp.russianews.signal.Signal;
import com.cynovia.sitibv.dpp.russianews.signal.SignalFactory;
import com.cynovia.sitibv.dpp.russianews.utils.ActivityLifecycleService;
import com.cynovia.sitibv.dpp.russianews.utils.DatabaseUtils;
import com.cynovia.sitibv.dpp.russianews.utils.ExceptionUtils;
import com.cynovia.sitibv.dpp.russianews.utils.NetworkUtils;
import com.cynovia.sitibv.dpp.russianews.utils.PreferencesService;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Handles when to automatically pin and unpin {@link FilteredCollection}s.
 *
 * Pausing and resuming a {@link PinCollectionOperationList} works by keeping a stack of active
 * FilteredCollections. When another FilteredCollection is started pinning, the current top
 * {@link PinCollectionOperationList} is paused; when the top one is removed, the next one in the
 * stack is resumed or retried.
 *
 * At any one point in time, there is at most one active FilteredCollection - the rest are paused.
 *
 */
@Singleton
public class PinManager {
    private final OperationFactory _operationFactory;
    private final BackgroundExecutor _executor;
    private final NetworkUtils _networkUtils;
    private final DatabaseUtils _databaseUtils;
    private final CollectionEvents _collectionEvents;
    private final ExceptionUtils _exceptionUtils;
    private final PinUtils _pinUtils;
    private final PreferencesService _preferenceService;

    /**
     * Keyed by FilteredCollection through HashMap equality, while the stack is searched by
     * reference identity. An entry stays here after a plain failure so that a later retry can find
     * and replace it.
     */
    private final Map<FilteredCollection, PinCollectionOperationList> _pendingPinOperationsMap = new HashMap<FilteredCollection, PinCollectionOperationList>();
    /**
     * Dispatched with the collection each time a newly created pin operation is put into the map,
     * before that operation is started.
     */
    private final SignalFactory.SignalImpl<FilteredCollection> _operationAddedSignal;

    /**
     * Note, this is only for keeping track of which collections have been started, not to actually
     * make requests.
     */
    private final Stack<CollectionToPin> _pendingCollectionsStack = new Stack<CollectionToPin>();

    /**
     * Reacts only to an offline-to-online transition; other network changes do nothing.
     */
    private final Signal.Handler<PropertyChange<NetworkUtils>> _networkChangedHandler = new Signal.Handler<PropertyChange<NetworkUtils>>() {
        @Override
        public void onDispatch(final PropertyChange<NetworkUtils> change) {
            final NetworkInfo oldNetworkInfo = (NetworkInfo) change.getOldValue();
            final NetworkInfo newNetworkInfo = (NetworkInfo) change.getNewValue();

            // A null old value counts as offline, so the first report of a connected network also
            // triggers a retry.
            final boolean wereOffline = oldNetworkInfo == null || !oldNetworkInfo.isConnected();
            final boolean areOnline = newNetworkInfo != null && newNetworkInfo.isConnected();

            if (wereOffline && areOnline) {
                DpsLog.d(DpsLogCategory.PINNING, "We're back online. Retrying pinning Operation if necessary.");

                PinManager.this.retryPinningIfNecessary();
            }
        }
    };

    /**
     * Only resumes of CollectionActivity trigger a retry; all other activities are ignored.
     */
    private final Signal.Handler<Activity> _activityResumedHandler = new Signal.Handler<Activity>() {
        @Override
        public void onDispatch(final Activity activity) {
            if (activity instanceof CollectionActivity) {
                DpsLog.d(DpsLogCategory.PINNING, "Activity resumed. Retrying pinning Operation if necessary.");

                PinManager.this.retryPinningIfNecessary();
            }
        }
    };

    @Inject
    public PinManager(final OperationFactory operationFactory, final BackgroundExecutor executor, final SignalFactory signalFactory, final NetworkUtils networkUtils, final ActivityLifecycleService activityLifecycleService, final DatabaseUtils databaseUtils, final PreferencesService preferenceService, final CollectionEvents collectionEvents, final ExceptionUtils exceptionUtils, final PinUtils pinUtils) {
        _operationFactory = operationFactory;
        _executor = executor;
        _databaseUtils = databaseUtils;
        _collectionEvents = collectionEvents;
        _exceptionUtils = exceptionUtils;
        _pinUtils = pinUtils;

        _networkUtils = networkUtils;
        _networkUtils.getNetworkChangedSignal().add(_networkChangedHandler);

        activityLifecycleService.getActivityResumedSignal().add(_activityResumedHandler);

        _operationAddedSignal = signalFactory.createSignal();

        // in preflight mode without stored account info, clear all pinned collections
        _preferenceService = preferenceService;
        // In preflight mode with no stored account ID, every pinned collection is cleared instead
        // of resuming pins; unpinAllCollections stores the current Adobe ID afterwards, so the
        // next start with that value present takes the else branch.
        if (MainApplication.isPreflight() && _preferenceService.getString("PreflightAccountInfo") == null) {
            unpinAllCollections();
        } else {
            // get collections that have a pin state
            _executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Per the log below, these are the collections that have some pin state; the
                    // work runs on the background executor so the constructor does not block on
                    // the database.
                    final List<FilteredCollection> collections = _databaseUtils.getCollectionsWithoutPinState(FilteredCollection.PinState.NONE, "lastAccessedTime", true);

                    DpsLog.d(DpsLogCategory.PINNING, "Found %d collection(s) that have a pin state", collections.size());

                    // for each collection found
                    for (final FilteredCollection collection : collections) {
                        // if they're no longer entitled for it, unpin it
                        if (!collection.isEntitled(true)) {
                            unpinCollection(collection);
                        }
                        // else, check if it was started but not finished
                        else if (collection.isPinStateSet(FilteredCollection.PinState.PIN_IN_PROGRESS)) {
                            // Only the first CollectionElement is used as the context for
                            // resuming; an empty result means there is no element to pass to
                            // pinCollection, so that collection is skipped.
                            final List<CollectionElement> collectionElements = _databaseUtils.getCollectionElementsWithContentElement(collection);
                            if (collectionElements.isEmpty()) {
                                DpsLog.e(DpsLogCategory.PINNING, "Failed to find a CollectionElement containing a PIN_IN_PROGRESS Collection. Unable to resume pinning. %s", collection.getId());
                            } else {
                                DpsLog.d(DpsLogCategory.PINNING, "Resuming pinning of FilteredCollection %s", collection.getId());

                                // Each resumed collection is pushed in turn, so the last one
                                // resumed ends up on top and the earlier ones are paused by
                                // pinCollection.
                                pinCollection(collectionElements.get(0), collection);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Pauses the current pinning Operation.
     */
    public synchronized void pauseDownloads() {
        // Only the top entry's operation is paused, because pinCollection has already paused every
        // entry below it.
        if (!_pendingCollectionsStack.isEmpty()) {
            final CollectionToPin collectionToPin = _pendingCollectionsStack.peek();
            final PinCollectionOperationList operation = _pendingPinOperationsMap.get(collectionToPin.collection);

            if (operation == null) {
                DpsLog.w(DpsLogCategory.PINNING, "Unable to pause pin Operation. Could not locate operation for FilteredCollection %s", collectionToPin.collection.getId());
            } else {
                DpsLog.d(DpsLogCategory.PINNING, "Pausing pin manager download for FilteredCollection %s", collectionToPin.collection.getId());

                operation.pause();
            }
        } else {
            DpsLog.v(DpsLogCategory.PINNING, "Pin manager received pause request. Nothing to pause in pin manager.");
        }
    }

    /**
     * Resumes the current pinning Operation. This was previously paused by {@link #pauseDownloads()}.
     */
    public synchronized void resumeDownloads() {
        // Mirrors pauseDownloads: only the top entry is resumed, leaving lower entries paused.
        if (!_pendingCollectionsStack.isEmpty()) {
            final CollectionToPin collectionToPin = _pendingCollectionsStack.peek();
            final PinCollectionOperationList operation = _pendingPinOperationsMap.get(collectionToPin.collection);

            if (operation == null) {
                DpsLog.w(DpsLogCategory.PINNING, "Unable to resume pin Operation. Could not locate operation for FilteredCollection %s", collectionToPin.collection.getId());
            } else {
                DpsLog.d(DpsLogCategory.PINNING, "Resuming pin manager download for FilteredCollection %s", collectionToPin.collection.getId());

                operation.resume();
            }
        } else {
            DpsLog.v(DpsLogCategory.PINNING, "Pin manager received resume request. Nothing to resume in pin manager.");
        }
    }

    /**
     * Pins the FilteredCollection described by the collectionElement and filteredCollection. If the
     * Collection is already pinning, then this will return the active Operation.<br />
     * <br />
     * If another FilteredCollection is started pinning, the current FilteredCollection will
     * automatically be paused.
     * @return A pin Operation for the described FilteredCollection's pin status. This will be the
     * same Operation across multiple pausings and resumings.
     */
    public synchronized Operation pinCollection(final CollectionElement collectionElement, final FilteredCollection filteredCollection) {
        final String filteredCollectionId = filteredCollection.getId();
        DpsLog.i(DpsLogCategory.PINNING, "Requesting FilteredCollection become pinned: %s", filteredCollectionId);

        // The stack is scanned from top to bottom, so if the same collection instance appears
        // twice, the higher entry wins.
        int matchingPendingCollectionIndex = -1;
        CollectionToPin matchingPendingCollection = null;
        Operation operation = null;
        boolean createNewOperation = false;

        // find matching collection to pin
        for (int i = _pendingCollectionsStack.size() - 1; i >= 0; i--) {
            final CollectionToPin innerCollection = _pendingCollectionsStack.get(i);

            // Reference comparison: a different FilteredCollection object with the same id is not
            // treated as a match and gets a new stack entry.
            if (innerCollection.collection == filteredCollection) {
                matchingPendingCollection = innerCollection;
                matchingPendingCollectionIndex = i;
                operation = _pendingPinOperationsMap.get(matchingPendingCollection.collection);

                DpsLog.d(DpsLogCategory.PINNING, "Found matching FilteredCollection at index %d for FilteredCollection %s", i, filteredCollectionId);
                if (operation == null)
                {
                    DpsLog.w(DpsLogCategory.PINNING, "Found a matching FilteredCollection but not a matching Operation when trying to pin FilteredCollection %s", filteredCollectionId);
                }

                break;
            }
        }

        FilteredCollection collectionToPause = null;
        // A new entry is pushed both when no match exists and when a match exists without an
        // operation in the map.
        if (matchingPendingCollection == null || operation == null) {
            DpsLog.d(DpsLogCategory.PINNING, "Matching Operation was not found in the stack. Starting a new pin Operation for collection %s", filteredCollectionId);

            // no pending operations. need to create a new operation & add to the stack.
            if (!_pendingCollectionsStack.isEmpty()) {
                // The previous top is remembered and paused further down, once the new operation
                // state has been decided.
                collectionToPause = _pendingCollectionsStack.peek().collection;
            }

            matchingPendingCollection = new CollectionToPin(collectionElement, filteredCollection);
            _pendingCollectionsStack.push(matchingPendingCollection);
            createNewOperation = true;

            // start listening for network changes (if we're offline, we'll automatically retry when we're back)
            _networkUtils.monitorNetworkState(this);
        } else {
            final boolean isMatchAtTheTopOfTheStack = _pendingCollectionsStack.peek().collection == matchingPendingCollection.collection;

            if (!isMatchAtTheTopOfTheStack) {
                collectionToPause = _pendingCollectionsStack.peek().collection;
                // The match is moved to the top; for example, with stack [A, B, C] where C is on
                // top, pinning A removes index 0 and pushes it, giving [B, C, A], and C is paused
                // below.
                _pendingCollectionsStack.remove(matchingPendingCollectionIndex);
                _pendingCollectionsStack.push(matchingPendingCollection);
            }

            // operation started prior. recreate it if it failed, otherwise just resume it
            if (operation.getState() == OperationState.FAILED) {
                DpsLog.d(DpsLogCategory.PINNING, "Matching Operation previously failed to pin. Creating a new Operation for collection %s", filteredCollectionId);

                _pendingPinOperationsMap.remove(matchingPendingCollection.collection);

                createNewOperation = true;
            } else {
                DpsLog.d(DpsLogCategory.PINNING, "Resuming Operation with state %s and was not at the top of the stack for collection %s", operation.getState(), filteredCollectionId);

                operation.resume();
            }
        }


        // pause the collection that was previously at the top of the stack
        if (collectionToPause != null) {
            // The lookup can miss if the previous top never got an operation, which only logs a
            // warning.
            final PinCollectionOperationList operationToPause = _pendingPinOperationsMap.get(collectionToPause);
            if (operationToPause != null) {
                DpsLog.d(DpsLogCategory.PINNING, "Pausing pin Operation from collection %s", operationToPause.getCollection().getId());

                operationToPause.pause();
            } else {
                DpsLog.w(DpsLogCategory.PINNING, "We have a collection to pause but an Operation was not found for collection %s", collectionToPause.getId());
            }
        }

        if (createNewOperation) {
            DpsLog.d(DpsLogCategory.PINNING, "Starting a new pin Operation for collection %s", filteredCollectionId);

            final PinCollectionOperationList pinOperation = _operationFactory.createPinCollectionOperationList(collectionElement, filteredCollection);

            final CollectionToPin activeCollection = matchingPendingCollection;
            // Three handlers are attached to the new operation: one for removal (completion,
            // failure or cancel), one for state changes and one for progress.
            activeCollection.setOperation(pinOperation, new Signal.Handler<Operation<OperationProgress>>() {
                @Override
                public void onDispatch(final Operation<OperationProgress> operation) {
                    // Runs under the PinManager lock, because it mutates the stack and map from
                    // whatever thread fires the removal signal.
                    synchronized (PinManager.this) {
                        // Identity check against the map: a stale operation that was already
                        // replaced after a failure, or cleared by unpinCollection, falls through
                        // to the warning branch and changes nothing.
                        if (_pendingPinOperationsMap.get(filteredCollection) == operation) {
                            final OperationState state = operation.getState();

                            // when pinning fails we should not remove the operation from the stack so that it will cause a new attempt upon
                            // reentering the collection view or reconnecting
                            if (state == OperationState.FAILED && !filteredCollection.isPinStateSet(FilteredCollection.PinState.PINNED_WITH_ERROR)) {
                                DpsLog.d(DpsLogCategory.PINNING, "Pin Operation failed. Keeping Operation to retry later for collection %s", filteredCollectionId);
                            } else {
                                DpsLog.d(DpsLogCategory.PINNING, "Pin Operation completed with state %s for collection %s", state, filteredCollectionId);

                                removeCollectionAndBeginNextPinInStack(filteredCollection);
                            }

                            // Notifications and analytics are skipped for top-level collections.
                            if (!collectionElement.isTopLevelCollection()) {
                                // show download complete/error notification if collection is not a top level/root collection
                                if (state == OperationState.COMPLETED) {
                                    _collectionEvents.trackDownloadCompleteByPinning(filteredCollection);
                                    _pinUtils.showDownloadCompletedNotification(filteredCollection);
                                } else if (state == OperationState.FAILED) {
                                    // NETWORK shows the no-internet notification; FULL_DISK and
                                    // OTHER both show the content-not-found notification but
                                    // record different analytics events.
                                    final ExceptionUtils.DownloadFailureType failureType = _exceptionUtils.getDownloadFailureType(operation.getThrowable());

                                    switch (failureType) {
                                        case NETWORK:
                                            _pinUtils.showDownloadFailedNoInternetNotification(filteredCollection);
                                            break;
                                        case FULL_DISK:
                                            _pinUtils.showDownloadFailedContentNotFoundNotification(filteredCollection);
                                            _collectionEvents.trackDownloadTerminatedByNoStorage(filteredCollection);
                                            break;
                                        case OTHER:
                                            _pinUtils.showDownloadFailedContentNotFoundNotification(filteredCollection);
                                            _collectionEvents.trackDownloadTerminatedByError(filteredCollection);
                                            break;
                                        default:
                                            DpsLog.e(DpsLogCategory.PINNING, "Unhandled failure type " + failureType);
                                            break;
                                    }
                                }
                            }
                        } else {
                            DpsLog.w(DpsLogCategory.PINNING, "Operation completed but was not found in the pending Operations map. %s", filteredCollectionId);
                        }

                        // Refreshes the notification display after every removal, including stale
                        // ones.
                        PinNotificationService.updateNotificationDisplay();
                    }
                }
            }, new Signal.Handler<Operation<OperationProgress>>() {
                @Override
                public void onDispatch(final Operation<OperationProgress> pinOperation) {
                    final OperationState state = pinOperation.getState();
                    switch (state) {
                        case ACTIVE:
                            // Only a transition into ACTIVE refreshes the notification; other
                            // states are ignored here.
                            PinNotificationService.updateNotificationDisplay();
                            break;
                        default:
                            break;
                    }
                }
            }, new Signal.Handler<Operation<OperationProgress>>() {
                @Override
                public void onDispatch(final Operation<OperationProgress> pinOperation) {
                    PinNotificationService.updateNotificationProgress();
                }
            });

            operation = pinOperation;
            // The operation is put into the map before it is started, so handlers fired during or
            // after start pass the identity check above.
            _pendingPinOperationsMap.put(filteredCollection, (PinCollectionOperationList) operation);
            _operationAddedSignal.dispatch(filteredCollection);

            // A freshly created operation has never been started, so a DoubleStartException here
            // is only logged and not rethrown.
            try {
                pinOperation.start();
            } catch (final Operation.DoubleStartException e) {
                DpsLog.wtf(DpsLogCategory.PINNING, "Double starting a newly created Operation.");
            }
        }

        // Returns the existing operation when it was resumed, or the new one when it was created;
        // the same operation object comes back across pauses and resumes until it fails.
        return operation;
    }


    /**
     * Unpins this FilteredCollection. If it has a pending pin Operation, that Operation is canceled,
     * the FilteredCollection is removed from the stack and the next one in the stack is resumed.
     *
     * @return An Operation for the unpin request. This can be ignored if you don't need to know when it's done.
     */
    public Operation unpinCollection(final FilteredCollection filteredCollection) {
        DpsLog.i(DpsLogCategory.PINNING, "Requesting collection become unpinned: %s", filteredCollection.getId());

        // Only the stack and map cleanup holds the lock; the unpin operation below is obtained
        // outside it.
        synchronized (this) {
            if (_pendingPinOperationsMap.containsKey(filteredCollection)) {
                final PinCollectionOperationList activeOperation = _pendingPinOperationsMap.get(filteredCollection);

                // The cancelled operation's map entry is cleared right after this, so if its
                // removal handler fires later it takes the stale branch and only logs.
                activeOperation.cancel();

                // clean this up no matter what
                removeCollectionAndBeginNextPinInStack(filteredCollection);
            }
        }

        // An unpin operation is resumed even when no pin was pending for this collection.
        final Operation unpinOperation = filteredCollection.getOrCreateUnpinOperation();
        unpinOperation.resume();

        return unpinOperation;
    }

    public void unpinAllCollections() {
        DpsLog.d(DpsLogCategory.PINNING, "Unpinning requested - for clearing all collections");

        // reset preflight account info. it is set again below for the current user in preflight mode
        _preferenceService.setString("PreflightAccountInfo", null);

        // now clear all the collections that need to be cleared
        _executor.execute(new Runnable() {
            @Override
            public void run() {

                final List<FilteredCollection> collections = _databaseUtils.getCollectionsWithoutPinState(FilteredCollection.PinState.NONE, "lastAccessedTime", true);

                for (final FilteredCollection collection : collections) {
                    // Collections whose NONE pin flag is set are skipped; the rest are unpinned
                    // one by one, each taking the PinManager lock separately.
                    if (!collection.isPinStateSet(FilteredCollection.PinState.NONE)) {
                        unpinCollection(collection);
                    }
                }

                if (MainApplication.isPreflight()) {

                    // The current user's Adobe ID is stored only when a profile is available;
                    // without one the key stays null, so the next preflight start clears pins
                    // again.
                    final AdobeAuthUserProfile adobeAuthUserProfile = AdobeUXAuthManager.getSharedAuthManager().getUserProfile();
                    if (adobeAuthUserProfile != null) {
                        _preferenceService.setString("PreflightAccountInfo", adobeAuthUserProfile.getAdobeID());
                    }
                }
            }
        });
    }

    /**
     * Removes pinned Collections which are no longer entitled.
     */
    public void unpinNonEntitledCollections() {
        DpsLog.d(DpsLogCategory.PINNING, "Unpinning requested - for clearing collections that are not entitled");

        _executor.execute(new Runnable() {
            @Override
            public void run() {
                final List<FilteredCollection> collections = _databaseUtils.getCollectionsWithoutPinState(FilteredCollection.PinState.NONE, "lastAccessedTime", true);

                for (final FilteredCollection collection : collections) {
                    // Unlike the constructor, this uses the no-argument entitlement check.
                    if (!collection.isEntitled()) {
                        unpinCollection(collection);
                    }
                }
            }
        });
    }

    /**
     * Removes a FilteredCollection from the FilteredCollection --> Operation map and stack
     * then resumes (or retries if the previous attempt failed) the Operation at the top of the stack.
     * This is useful to clean up after completing, canceling or unpinning a
     * FilteredCollection.
     */
    private synchronized void removeCollectionAndBeginNextPinInStack(final FilteredCollection collection) {
        // The map entry is removed before the stack scan, so the operation of the collection being
        // removed can no longer be resumed by the pinCollection call below.
        _pendingPinOperationsMap.remove(collection);

        // remove the FilteredCollection from the stack
        boolean removed = false;
        // The stack is scanned bottom-up by reference and only the first matching entry is
        // removed.
        for (int i = 0; i <= _pendingCollectionsStack.size() - 1; i++) {
            final CollectionToPin ctp = _pendingCollectionsStack.get(i);
            if (ctp.collection == collection) {
                _pendingCollectionsStack.remove(ctp);
                removed = true;
                break;
            }
        }

        // The new top is found after the removal; when the removed entry was not the top, the same
        // top is looked up again.
        if (!_pendingCollectionsStack.isEmpty()) {
            final CollectionToPin collectionToPin = _pendingCollectionsStack.peek();
            final Operation pinOperation = _pendingPinOperationsMap.get(collectionToPin.collection);

            if (pinOperation != null) {
                if (removed) {
                    DpsLog.d(DpsLogCategory.PINNING, "Resuming or retrying next pin operation in the stack for collection %s", collectionToPin.collection.getId());

                    // resumes the existing operation, or creates a new one if it failed
                    pinCollection(collectionToPin.collectionElement, collectionToPin.collection);
                } else {
                    DpsLog.d(DpsLogCategory.PINNING, "Not resuming next pin operation in the stack because the collection to remove was not found - collection %s", collectionToPin.collection.getId());
                }
            } else {
                DpsLog.w(DpsLogCategory.PINNING, "Next operation in the stack did not match an existing Operation - collection %s", collectionToPin.collection.getId());
            }
        } else {
            // the pinning process is complete
            _networkUtils.stopMonitoringNetworkState(this);

            DpsLog.d(DpsLogCategory.PINNING, "Pin stack is empty. Done downloading pinned collections.");
        }
    }

    /**
     * Fires when an Operation is added to the stack of pending pin Operations.
     */
    public Signal<FilteredCollection> getOperationAddedSignal() {
        return _operationAddedSignal;
    }

    /**
     * @return The PinCollectionOperationList if the FilteredCollection is pending pinning. Null if not.
     */
    public synchronized PinCollectionOperationList getPinOperation(final FilteredCollection filteredCollection) {
        // Returns null once the collection's operation has been removed, including after a cancel
        // or a completed pin.
        return _pendingPinOperationsMap.get(filteredCollection);
    }

    /**
     * Returns the FilteredCollection at the top of the FilteredCollection stack, or null if the
     * stack is empty or its top is the top level collection.
     */
    public synchronized CollectionToPin getTopPinCollection() {
        CollectionToPin topCollectionToPin = null;

        if (!_pendingCollectionsStack.isEmpty()) {
            topCollectionToPin = _pendingCollectionsStack.peek();

            // A top-level collection on top yields null rather than looking further down the
            // stack.
            if (topCollectionToPin.isTopLevelCollection()) {
                topCollectionToPin = null;
            }
        }

        return topCollectionToPin;
    }

    /**
     * Returns the entire stack of pending FilteredCollections to pin. This explicitly excludes the
     * top level collections.
     */
    @SuppressWarnings("unchecked")
    public synchronized Stack<CollectionToPin> getPendingCollectionsClone() {
        // The clone is shallow: it holds the same CollectionToPin objects, and only the clone
        // loses its top-level entries.
        final Stack<CollectionToPin> collectionStackClone = (Stack<CollectionToPin>) _pendingCollectionsStack.clone();

        final Iterator<CollectionToPin> iterator = collectionStackClone.iterator();
        while (iterator.hasNext()) {
            final CollectionToPin ctp = iterator.next();
            if (ctp.isTopLevelCollection()) {
                iterator.remove();
            }
        }

        return collectionStackClone;
    }

    /**
     * Acts only when the top operation is FAILED; paused or active operations are left alone, and
     * pinCollection then replaces the failed operation with a new one.
     */
    private synchronized void retryPinningIfNecessary() {
        if (!_pendingCollectionsStack.isEmpty()) {
            final CollectionToPin collectionToPin = _pendingCollectionsStack.peek();

            final Operation op = _pendingPinOperationsMap.get(collectionToPin.collection);

            if (op != null && op.getState() == OperationState.FAILED) {
                pinCollection(collectionToPin.collectionElement, collectionToPin.collection);
            }
        }
    }

    /**
     * One stack entry: the element and collection passed to pinCollection, plus the current
     * operation and the three handlers attached to it.
     */
    public static class CollectionToPin {
        public final CollectionElement collectionElement;
        public final FilteredCollection collection;
        private PinCollectionOperationList _operation = null;
        private Signal.Handler<Operation<OperationProgress>> _removedHandler = null;
        private Signal.Handler<Operation<OperationProgress>> _stateChangedHandler = null;
        private Signal.Handler<Operation<OperationProgress>> _progressChangedHandler = null;

        public CollectionToPin(final CollectionElement collectionElement, final FilteredCollection collection) {
            this.collectionElement = collectionElement;
            this.collection = collection;
        }

        public synchronized void setOperation(final PinCollectionOperationList operation,
                                              final Signal.Handler<Operation<OperationProgress>> removedHandler,
                                              final Signal.Handler<Operation<OperationProgress>> stateChangedHandler,
                                              final Signal.Handler<Operation<OperationProgress>> progressChangedHandler) {
            // Called once for each newly created operation; on a retry, the fields are overwritten
            // with the replacement operation and its handlers.
            _operation = operation;

            _removedHandler = removedHandler;
            // Handler references are kept on the entry as well as being added to the operation's
            // removed, state-change and progress signals.
            _operation.getRemovedSignal().add(_removedHandler);

            _stateChangedHandler = stateChangedHandler;
            _operation.getStateChangeSignal().add(_stateChangedHandler);

            _progressChangedHandler = progressChangedHandler;
            _operation.getProgressSignal().add(_progressChangedHandler);
        }

        public synchronized PinCollectionOperationList getOperation() {
            return _operation;
        }

        /**
         * Delegates to the element, which is the source for getTopPinCollection and
         * getPendingCollectionsClone.
         */
        public boolean isTopLevelCollection() {
            return collectionElement.isTopLevelCollection();
        }
    }
}

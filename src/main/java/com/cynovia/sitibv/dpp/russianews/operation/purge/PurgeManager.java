/*
 * Keeps disk space used by downloaded collections, articles and shared resources below a
 * configured limit by deleting the least recently accessed ones. Each tracked item gets a
 * PurgeComparable holding its measured size, access time and blockers; these live in a map and,
 * while unblocked, in a priority queue ordered oldest first. Size changes feed a running byte
 * total, and when it passes the upper threshold, or a disk-full failure is reported, a background
 * task purges from the queue head until the total falls to the lower threshold. Pinned blockers
 * also zero an item's counted size, and an article's blockers are mirrored onto its shared
 * resources.
 */
package com.cynovia.sitibv.dpp.russianews.operation.purge;

import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.configuration.SettingsService;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.model.Article;
import com.cynovia.sitibv.dpp.russianews.model.ContentElement;
import com.cynovia.sitibv.dpp.russianews.model.FilteredCollection;
import com.cynovia.sitibv.dpp.russianews.model.Purgeable;
import com.cynovia.sitibv.dpp.russianews.model.SharedResource;
import com.cynovia.sitibv.dpp.russianews.model.joins.ArticleSharedResource;
import com.cynovia.sitibv.dpp.russianews.model.joins.CollectionElement;
import com.cynovia.sitibv.dpp.russianews.model.vo.ManifestJsonDescriptor;
import com.cynovia.sitibv.dpp.russianews.operation.OperationFactory;
import com.cynovia.sitibv.dpp.russianews.signal.collection.ISignalingPagedChunk;
import com.cynovia.sitibv.dpp.russianews.utils.DatabaseUtils;
import com.cynovia.sitibv.dpp.russianews.utils.FileUtils;
import com.cynovia.sitibv.dpp.russianews.utils.ModificationKey;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Most public methods synchronize on this instance, while the purge task takes that lock only
 * around queue polls and when publishing the current operation, so registerPurgeBlocker can run
 * and cancel that operation mid-purge.
 */
@Singleton
public class PurgeManager {
    //region Private Properties
    private final HashMap<Purgeable, PurgeComparable> _purgeablesOnDisk = new HashMap<Purgeable, PurgeComparable>();
    /**
     * Holds only items that were unblocked when added. Because the ordering depends on blocker
     * state, an item is removed from the queue before a blocker is added to it; the heap does not
     * reorder an element whose priority changes in place.
     */
    private final PriorityBlockingQueue<PurgeComparable> _purgeQueue = new PriorityBlockingQueue<PurgeComparable>();
    /**
     * Sum of the counted sizes of all tracked items; size updates add differences and purges
     * subtract bytes removed, each clamping a negative result to 0.
     */
    private final AtomicLong _bytesConsumed = new AtomicLong(0);
    /**
     * Set when a purge task is submitted and cleared when the task starts, so at most one
     * submission is pending at a time.
     */
    private final AtomicBoolean _purgeNeeded = new AtomicBoolean(false);
    /**
     * No purge runs while this set holds any object; it is guarded by its own monitor rather than
     * the manager's lock.
     */
    private final Set<Object> _purgePreventers = new HashSet<Object>();
    /**
     * Makes a purge start regardless of thresholds; cleared only after a purge pass finishes.
     */
    private final AtomicBoolean _receivedDiskFullFailure = new AtomicBoolean(false);
    /**
     * Each item's files live in subdirectories of these two external directories, named by the
     * item's local storage id.
     */
    private final File _cacheDir = MainApplication.getAppContext().getExternalCacheDir();
    private final File _filesDir = MainApplication.getAppContext().getExternalFilesDir(null);
    /**
     * The purge operation currently running, or null; written only under the manager's lock.
     */
    private AbstractPurgeOperation _purgeOperation = null;

    /**
     * Per-item record ordered for the purge queue. Pinned and non-pinned blockers are kept in
     * separate sets because pinning also changes how the item's size is counted.
     */
    private class PurgeComparable implements Comparable<PurgeComparable> {
        public final Purgeable purgeable;
        private final Set<Object> _purgeBlockers = new HashSet<Object>();
        private final Set<Object> _purgePinBlockers = new HashSet<Object>();
        /**
         * Starts from the item's stored access time; updates land here first and are persisted
         * afterwards.
         */
        private AtomicLong _lastAccessedTime;
        /**
         * Last measured size of both directories, kept at 0 while any pin blocker exists.
         */
        private long _sizeInBytes = 0;
        private final File _fileDir;
        private final File _cacheDir;

        public PurgeComparable(Purgeable purgeable){
            this.purgeable = purgeable;
            this._lastAccessedTime = new AtomicLong(purgeable.getLastAccessedTime());
            this._fileDir = new File(_filesDir, purgeable.getLocalStorageId());
            this._cacheDir = new File(PurgeManager.this._cacheDir, purgeable.getLocalStorageId());
            // Measures disk usage at once, so constructing one touches the file system;
            // createPurgeComparable adds the result to the manager's total.
            this.updateSize();
        }

        /**
         * Persists the in-memory access time through an operation on the executor. The flag skips
         * a run that starts while another is still running, and the finally block resets it even
         * if the operation throws.
         */
        private final Runnable _updateTimeOperationRunnable = new Runnable() {
            private final AtomicBoolean _isUpdatingAccessedTime = new AtomicBoolean(false);

            @Override
            public void run() {
                if (!_isUpdatingAccessedTime.getAndSet(true)) {
                    try {
                        UpdateAccessedTimeOperation operation = _operationFactory.createUpdateAccessedTimeOperation(purgeable, _lastAccessedTime.get());
                        operation.run();
                    } finally {
                        _isUpdatingAccessedTime.set(false);
                    }
                }
            }
        };

        /**
         * Records the current time and persists it asynchronously through the shared runnable.
         */
        public void updateLastAccessedTime() {
            this._lastAccessedTime.set(System.currentTimeMillis());
            PurgeManager.this._executor.execute(_updateTimeOperationRunnable);
        }

        /**
         * Unlike the no-argument form, this writes the time straight onto the purgeable with the
         * given key, on the caller's thread.
         */
        public void updateLastAccessedTime(final ModificationKey key) {
            final long lastAccessedTime = System.currentTimeMillis();
            this._lastAccessedTime.set(lastAccessedTime);
            DpsLog.v(DpsLogCategory.FILE_PURGE, "Updating last accessed time of %s to time %d, %s",
                    purgeable.getClass().getSimpleName(), lastAccessedTime, purgeable.getId());
            purgeable.setLastAccessedTime(key, lastAccessedTime);
        }

        /**
         * Blocked if either set is non-empty; blocked items sort after unblocked ones.
         */
        public synchronized boolean isPurgeBlocked() {
            return !_purgeBlockers.isEmpty() || !_purgePinBlockers.isEmpty();
        }

        public synchronized boolean isPurgeBlockedByPinning() {
            return !_purgePinBlockers.isEmpty();
        }

        public synchronized boolean isPurgeBlockedByNonPinning() {
            return !_purgeBlockers.isEmpty();
        }

        public synchronized boolean isPurgeBlockedByPinning(Object blocker) {
            return _purgePinBlockers.contains(blocker);
        }

        public synchronized boolean isPurgeBlockedByNonPinning(Object blocker) {
            return _purgeBlockers.contains(blocker);
        }

        /**
         *
         * @return Count of pinning blockers
         */
        public synchronized int getPurgeBlockerByPinningCount() {
            return _purgePinBlockers.size();
        }

        /**
         *
         * @return Count of non-pinning blockers
         */
        public synchronized int getPurgeBlockerByNonPinningCount() {
            return _purgeBlockers.size();
        }

        /**
         * Sets ignore duplicates, so registering the same blocker twice needs only one removal.
         */
        public synchronized void addPurgeBlocker(Object blocker, boolean isPinned) {
            if(isPinned){
                _purgePinBlockers.add(blocker);
            } else {
                _purgeBlockers.add(blocker);
            }
        }

        /**
         * Returns false when the blocker was not in the chosen set, which unregisterPurgeBlocker
         * reports as an unknown blocker.
         */
        public synchronized boolean removePurgeBlocker(Object blocker, boolean isPinned) {
            boolean result;
            if(isPinned){
                result = _purgePinBlockers.remove(blocker);
            } else {
                result = _purgeBlockers.remove(blocker);
            }

            return result;
        }

        /**
         * Recomputes size from both directories and returns the change from the previous value for
         * the caller to add to the total. Example: previous size 500, directories now 300 and 500,
         * so the size becomes 800 and 300 is returned; once pinned, the directories are not read,
         * the size becomes 0 and -800 is returned.
         */
        public synchronized long updateSize() {
            long pinnedSize = 0;
            long cacheManagedSize = 0;

            if(_purgePinBlockers.isEmpty()){
                pinnedSize = _fileUtils.getDirectorySize(_fileDir);
                cacheManagedSize = _fileUtils.getDirectorySize(_cacheDir);
            }

            long tmpTotal = pinnedSize + cacheManagedSize;
            long sizeDiff = tmpTotal - _sizeInBytes;
            _sizeInBytes = tmpTotal;

            DpsLog.v(DpsLogCategory.FILE_PURGE, "Updated purgeable sizes. pinned:%b, cache:%d, final:%d, total:%d - %s",
                    !_purgePinBlockers.isEmpty(), cacheManagedSize, pinnedSize, _sizeInBytes, purgeable.getId());

            return sizeDiff;
        }

        public long getPurgeableSize() {
            return _sizeInBytes;
        }

        /**
         * Unblocked items come before blocked ones and, among unblocked items, the older access
         * time comes first, so the queue head is the least recently used unblocked item. Example:
         * times 1000 and 2000 give -1 for the first, so it is purged first. Two blocked items
         * compare equal whatever their times, and a null argument gives -1.
         */
        @Override
        public int compareTo(PurgeComparable another) {
            int compareValue = -1;

            if(another != null){
                boolean isThisBlocked = this.isPurgeBlocked();
                boolean isAnotherBlocked = another.isPurgeBlocked();

                if(isThisBlocked && isAnotherBlocked){
                    compareValue = 0;
                }
                else if(!isThisBlocked && isAnotherBlocked){
                    compareValue = -1;
                }
                else if(isThisBlocked && !isAnotherBlocked){
                    compareValue = 1;
                }
                else if(this._lastAccessedTime.get() == another._lastAccessedTime.get()){
                    compareValue = 0;
                }
                else if(this._lastAccessedTime.get() >= another._lastAccessedTime.get()) {
                    compareValue = 1;
                }
            }

            return compareValue;
        }
    }

    /**
     * Runs on the executor; synchronized(this) locks the runnable itself, so two passes never
     * overlap.
     */
    private final Runnable _purgeRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized(this) {
                synchronized (_purgePreventers) {
                    // Clearing the flag lets removePurgeOperationBlocker submit the task again
                    // once the last preventer is removed.
                    if (!_purgePreventers.isEmpty()) {
                        _purgeNeeded.set(false);
                        return;
                    }
                }
                if (_purgeNeeded.getAndSet(false)) {
                    // A pass starts only above the upper threshold or after a disk-full report,
                    // but runs on down to the lower threshold, so each pass frees at least the
                    // configured amount unless the queue empties first.
                    if (_bytesConsumed.get() > _cachePurgeUpperThreshold || _receivedDiskFullFailure.get()) {
                        DpsLog.v(DpsLogCategory.FILE_PURGE, "Purge started _bytesConsumed=%d _cachePurgeUpperThreshold=%d _cachePurgeLowerThreshold=%d _receivedDiskFullFailure=%b _purgeQueue=%d",
                                _bytesConsumed.get(), _cachePurgeUpperThreshold, _cachePurgeLowerThreshold, _receivedDiskFullFailure.get(), _purgeQueue.size());
                        // While the disk-full flag is set, the loop ignores the total and
                        // continues until the queue is empty.
                        while ((_bytesConsumed.get() > _cachePurgeLowerThreshold || _receivedDiskFullFailure.get()) && !_purgeQueue.isEmpty()) {
                            PurgeComparable toPurge;
                            synchronized (PurgeManager.this) {
                                toPurge = _purgeQueue.poll();
                            }
                            if (toPurge != null) {
                                try {
                                    // The operation is created outside the lock and published
                                    // under it, so registerPurgeBlocker can find and cancel it.
                                    AbstractPurgeOperation purgeOperation = _operationFactory.createPurgeOperation(toPurge.purgeable);
                                    synchronized (PurgeManager.this) {
                                        _purgeOperation = purgeOperation;
                                    }
                                    // A blocker may be registered after the poll. Such an item is
                                    // canceled and stays out of the queue until its last blocker
                                    // is removed, which adds it back.
                                    if (toPurge.isPurgeBlocked()) {
                                        _purgeOperation.cancel();
                                    } else {
                                        _purgeOperation.run();

                                        // COMPLETED falls through to default so finished purges
                                        // are logged too. Only completed items leave the map; a
                                        // failed item stays tracked but is no longer queued.
                                        switch (_purgeOperation.getState()) {
                                            case FAILED:
                                                DpsLog.e(DpsLogCategory.FILE_PURGE, _purgeOperation.getThrowable(),
                                                        "Failure while purging %s", toPurge.purgeable.getId());
                                                break;
                                            case COMPLETED:
                                                synchronized (PurgeManager.this) {
                                                    _purgeablesOnDisk.remove(toPurge.purgeable);
                                                }
                                            default:
                                                DpsLog.d(DpsLogCategory.FILE_PURGE, "Finished purging %s with Operation state %s localStorageId=%s bytesPurged=%d",
                                                        toPurge.purgeable.getId(), _purgeOperation.getState(), toPurge.purgeable.getLocalStorageId(), _purgeOperation.getBytesPurged());
                                                break;
                                        }
                                        // Bytes reported as purged are subtracted for every state
                                        // reached after run, failures included.
                                        if (_bytesConsumed.addAndGet(-_purgeOperation.getBytesPurged()) < 0) {
                                            DpsLog.w(DpsLogCategory.FILE_PURGE, "PurgeManager._purgeRunnable _bytesConsumed < 0, reset it to 0");
                                            _bytesConsumed.set(0);
                                        }
                                    }
                                } finally {
                                    // Cleared even when the operation throws, so a later blocker
                                    // registration cannot cancel a finished operation.
                                    synchronized (PurgeManager.this) {
                                        _purgeOperation = null;
                                    }
                                }
                            }
                        }
                        DpsLog.v(DpsLogCategory.FILE_PURGE, "Purge is completed _bytesConsumed=%d", _bytesConsumed.get());
                        // Reset once the loop ends, whether the queue emptied or the total fell to
                        // the lower threshold.
                        _receivedDiskFullFailure.set(false);
                    }
                }
            }
        }
    };

    private final SettingsService _settingsService;
    private final BackgroundExecutor _executor;
    private final OperationFactory _operationFactory;
    private final FileUtils _fileUtils;
    private final DatabaseUtils _databaseUtils;

    private final long _cachePurgeUpperThreshold;
    private final long _cachePurgeLowerThreshold;
    //endregion

    //region Constructors
    @Inject
    public PurgeManager(final SettingsService settingsService, final BackgroundExecutor executor,
                        final OperationFactory operationFactory, final FileUtils fileUtils,
                        final DatabaseUtils databaseUtils){
        this._settingsService = settingsService;
        this._executor = executor;
        this._operationFactory = operationFactory;
        this._fileUtils = fileUtils;
        this._databaseUtils = databaseUtils;
        // Either setting may be absent, in which case the built-in defaults apply. The lower
        // threshold is the upper one minus the purge amount. Example: threshold 1000 and amount
        // 300 give a purge that starts above 1000 and stops at 700; amount 1200 would give -200
        // and throw.
        Long cachePurgeThreshold = this._settingsService.getLong("CachePurgeThreshold");
        Long cachePurgeAmount = this._settingsService.getLong("CachePurgeAmount");
        _cachePurgeUpperThreshold = cachePurgeThreshold == null ? 786432000L : cachePurgeThreshold;
        _cachePurgeLowerThreshold = _cachePurgeUpperThreshold - (cachePurgeAmount == null ? 134217728L : cachePurgeAmount);
        if (_cachePurgeLowerThreshold < 0) {
            throw new IllegalStateException("CachePurgeAmount cannot be greater than CachePurgeThreshold");
        }

        // Purging stays off until the startup task below finishes, so checks made against a partly
        // built total cannot start a purge.
        addPurgeOperationBlocker(this);

        // Resume interrupted purges and initialize existing purgeables on a background thread.
        _executor.execute(new Runnable() {
            @Override
            public void run() {
                // For each of the three kinds, purges left marked in progress are finished
                // synchronously on this background thread before any sizes are counted. More than
                // one is logged as an error but all are still resumed.
                List<FilteredCollection> purgeInProgressCollections = _databaseUtils.getPurgeInProgressCollections("lastAccessedTime", true);
                if (purgeInProgressCollections != null) {
                    if (purgeInProgressCollections.size() > 1) {
                        DpsLog.e(DpsLogCategory.FILE_PURGE, "Database contained %d collection with purge in progress. This should not happen.", purgeInProgressCollections.size());
                    }
                    for (FilteredCollection purgeInProgressCollection : purgeInProgressCollections) {
                        AbstractPurgeOperation purgeOperation = _operationFactory.createPurgeOperation(purgeInProgressCollection);
                        DpsLog.w(DpsLogCategory.FILE_PURGE, "Purge failed to complete during previous startup. Continuing purge for collection %s", purgeInProgressCollection.getId());
                        purgeOperation.run();
                    }
                }
                List<Article> purgeInProgressArticles = _databaseUtils.getPurgeInProgressArticles("lastAccessedTime", true);
                if (purgeInProgressArticles != null) {
                    if (purgeInProgressArticles.size() > 1) {
                        DpsLog.e(DpsLogCategory.FILE_PURGE, "Database contained %d articles with purge in progress. This should not happen.", purgeInProgressArticles.size());
                    }
                    for (Article purgeInProgressArticle : purgeInProgressArticles) {
                        AbstractPurgeOperation purgeOperation = _operationFactory.createPurgeOperation(purgeInProgressArticle);
                        DpsLog.w(DpsLogCategory.FILE_PURGE, "Purge failed to complete during previous startup. Continuing purge for article %s", purgeInProgressArticle.getId());
                        purgeOperation.run();
                    }
                }
                List<SharedResource> purgeInProgressSharedResources = _databaseUtils.getPurgeInProgressSharedResources("lastAccessedTime", true);
                if (purgeInProgressSharedResources != null) {
                    if (purgeInProgressSharedResources.size() > 1) {
                        DpsLog.e(DpsLogCategory.FILE_PURGE, "Database contained %d shared resources with purge in progress. This should not happen.", purgeInProgressSharedResources.size());
                    }
                    for (SharedResource purgeInProgressSharedResource : purgeInProgressSharedResources) {
                        AbstractPurgeOperation purgeOperation = _operationFactory.createPurgeOperation(purgeInProgressSharedResource);
                        DpsLog.w(DpsLogCategory.FILE_PURGE, "Purge failed to complete during previous startup. Continuing purge for shared resource %s", purgeInProgressSharedResource.getId());
                        purgeOperation.run();
                    }
                }

                // Get the total size of downloaded objects from the database
                List<FilteredCollection> downloadedCollections = _databaseUtils.getPurgeableCollections("lastAccessedTime", true);
                if (downloadedCollections != null) {
                    DpsLog.v(DpsLogCategory.FILE_PURGE, "Total # downloaded collections at startup = %d", downloadedCollections.size());
                    for (FilteredCollection collection : downloadedCollections) {
                        updatePurgeableSize(collection);
                    }
                }
                List<Article> downloadedArticles = _databaseUtils.getPurgeableArticles("lastAccessedTime", true);
                if (downloadedArticles != null) {
                    DpsLog.v(DpsLogCategory.FILE_PURGE, "Total # downloaded articles at startup = %d", downloadedArticles.size());
                    for (Article article : downloadedArticles) {
                        updatePurgeableSize(article);
                    }
                }
                List<SharedResource> downloadedResources = _databaseUtils.getPurgeableSharedResources("lastAccessedTime", true);
                if (downloadedResources != null) {
                    DpsLog.v(DpsLogCategory.FILE_PURGE, "Total # downloaded shared resources at startup = %d", downloadedResources.size());
                    for (SharedResource resource : downloadedResources) {
                        updatePurgeableSize(resource);
                    }
                }

                // Pin blockers are held only in memory, so the pinned collections and the articles
                // in their chunks get theirs registered again. Each article registration also
                // mirrors the pin onto the article's shared resources.
                List<FilteredCollection> allCollections = _databaseUtils.getCollectionsWithoutPinState(FilteredCollection.PinState.NONE, "lastAccessedTime", true);
                DpsLog.d(DpsLogCategory.PINNING, "Found %d collection(s) with non empty pin flags.", allCollections.size());
                for(FilteredCollection collection : allCollections){
                    if(!collection.isPinStateSet(FilteredCollection.PinState.NONE)) {
                        PurgeManager.this.registerPurgeBlocker(collection, collection, true);
                        DpsLog.d(DpsLogCategory.PINNING, "Re-registering purge blockers for pinned collection %s", collection.getId());
                        List<ISignalingPagedChunk> chunks = collection.getChunks().getChunks();
                        for (ISignalingPagedChunk chunk : chunks){
                            List<CollectionElement> collectionElements = chunk.getElementsClone();
                            for(CollectionElement collectionElement : collectionElements){
                                ContentElement contentElement = collectionElement.getContentElement();
                                if(contentElement instanceof Article){
                                    Article article = (Article)contentElement;
                                    PurgeManager.this.registerPurgeBlocker(article, collection, true);
                                }
                            }
                        }

                    }
                }

                // Removing the startup preventer runs a purge check against the now complete
                // total.
                removePurgeOperationBlocker(PurgeManager.this);
            }
        });
    }
    //endregion

    //region Block/Unblock Operation
    public void addPurgeOperationBlocker(Object blocker){
        // The set counts each object once, so repeated adds of one object are undone by a single
        // removal.
        synchronized(_purgePreventers) {
            _purgePreventers.add(blocker);
            DpsLog.d(DpsLogCategory.FILE_PURGE, "Added a purge Operation blocker. Purge Operations should not be created until all blockers are removed. Blocker: %s, New blocker count: %d", blocker.getClass().getSimpleName(), _purgePreventers.size());
        }
    }

    /**
     * The purge check made here is what starts a purge that was deferred while preventers existed.
     */
    public void removePurgeOperationBlocker(Object blocker) {
        synchronized (_purgePreventers) {
            _purgePreventers.remove(blocker);
            DpsLog.d(DpsLogCategory.FILE_PURGE, "Removed a purge Operation blocker. Purge Operations should not be created until all blockers are removed. Blocker: %s, New blocker count: %d", blocker.getClass().getSimpleName(), _purgePreventers.size());
            this.initiatePurgeCheckIfNeeded();
        }
    }
    //endregion

    //region onDiskFullFailure
    public synchronized void onDiskFullFailure() {
        // The flag lets the following check start a purge even when the total is below the upper
        // threshold.
        DpsLog.w(DpsLogCategory.FILE_PURGE, "Purge manager has been notified that the disk is full.");
        _receivedDiskFullFailure.set(true);
        initiatePurgeCheckIfNeeded();
    }
    //endregion

    //region initiatePurgeCheckIfNeeded
    private void initiatePurgeCheckIfNeeded() {
        synchronized(_purgePreventers) {
            // The purge flag is tested last, so the short-circuit sets it only when every other
            // condition holds and the task is actually submitted. Holding the preventers' monitor
            // keeps a concurrent add from slipping in between check and submit.
            if(_purgePreventers.isEmpty() && (_bytesConsumed.get() > _cachePurgeUpperThreshold || _receivedDiskFullFailure.get()) && !_purgeNeeded.getAndSet(true)){
                _executor.execute(_purgeRunnable);
            }
        }
    }
    //endregion

    //region registerPurgeBlocker
    public synchronized void registerPurgeBlocker(Purgeable purgeable, Object blocker, boolean isPinnedBlocker) {
        // A new record is not queued because it is about to be blocked; an existing one leaves the
        // queue before the blocker changes its ordering.
        PurgeComparable comparable = _purgeablesOnDisk.get(purgeable);
        if(comparable == null){
            comparable = this.createPurgeComparable(purgeable);
        } else {
            _purgeQueue.remove(comparable);
        }
        comparable.addPurgeBlocker(blocker, isPinnedBlocker);

        DpsLog.v(DpsLogCategory.FILE_PURGE, "Registered purge blocker. blockers: %d, pin blockers: %d, isPinnedBlocker: %b, %s: %s, blocker: %s",
                comparable.getPurgeBlockerByNonPinningCount(),
                comparable.getPurgeBlockerByPinningCount(),
                isPinnedBlocker,
                purgeable.getClass().getSimpleName(),
                purgeable.getId(),
                blocker.getClass().getSimpleName());

        // Reference comparison: a purge already running on this very item is canceled.
        if (_purgeOperation != null && _purgeOperation.getPurgeable() == purgeable) {
            _purgeOperation.cancel();
        }
        // The article's current blocker state is mirrored onto its shared resources, without
        // refreshing access times.
        if ((purgeable instanceof Article)) {
            updateSharedResourcePurgeBlockers((Article)purgeable, comparable, false);
        }

        // Update purgeable size in this situation if we just enabled a pin blocker.
        if(isPinnedBlocker && comparable.getPurgeBlockerByPinningCount() == 1){
            updatePurgeableSize(purgeable);
        }
    }
    //endregion

    //region unregisterPurgeBlocker
    public synchronized void unregisterPurgeBlocker(Purgeable purgeable, Object blocker, boolean isPinnedBlocker, boolean allowLastAccessedTimeUpdate) {
        // An item that was never tracked is only logged, with no state change.
        if (_purgeablesOnDisk.get(purgeable) == null) {
            DpsLog.w(DpsLogCategory.FILE_PURGE, "Could not unregister purge blocker %s. No purge blockers previously registered for purgeable %s", blocker, purgeable.getId());
        } else {
            PurgeComparable comparable = _purgeablesOnDisk.get(purgeable);
            if(comparable != null && comparable.removePurgeBlocker(blocker, isPinnedBlocker)){
                DpsLog.v(DpsLogCategory.FILE_PURGE, "Unregistered purge blocker. blockers: %d, pin blockers: %d, isPinnedBlocker: %b, %s: %s, blocker: %s",
                        comparable.getPurgeBlockerByNonPinningCount(),
                        comparable.getPurgeBlockerByPinningCount(),
                        isPinnedBlocker,
                        purgeable.getClass().getSimpleName(),
                        purgeable.getId(),
                        blocker.getClass().getSimpleName());

                if ((purgeable instanceof Article)) {
                    updateSharedResourcePurgeBlockers((Article)purgeable, comparable, allowLastAccessedTimeUpdate);
                }
                // Access time is refreshed only when the caller allows it and the last non-pinning
                // blocker has just been removed; removing a pin never refreshes it.
                if(allowLastAccessedTimeUpdate && !isPinnedBlocker && !comparable.isPurgeBlockedByNonPinning()) {
                    comparable.updateLastAccessedTime();
                }
                // When the last pin is removed, the size grows back from 0, even while non-pinning
                // blockers remain.
                if (isPinnedBlocker && !comparable.isPurgeBlockedByPinning()) {
                    updatePurgeableSize(purgeable);
                }
                // A fully unblocked item rejoins the queue, then a purge check runs because it may
                // now be purgeable.
                if (!comparable.isPurgeBlocked()) {
                    DpsLog.v(DpsLogCategory.FILE_PURGE, "No purge blockers remain. Adding Purgeable back into purge queue %s", purgeable.getId());
                    _purgeQueue.add(comparable);
                    //check if purge is needed
                    initiatePurgeCheckIfNeeded();

                }
            } else {
                DpsLog.w(DpsLogCategory.FILE_PURGE, "Could not unregister purge blocker %s. This purge blocker was not previously registered for purgeable %s", blocker, purgeable.getId());
            }
        }
    }

    /**
     * Update the blockers for a shared resource in the purge queue based on the current state of an Article.
     * @param article Article to use as a reference for blockers.
     */
    public synchronized void updateSharedResourcePurgeBlockers(Article article, boolean allowLastAccessedTimeUpdate) {
        // Creates the article's record when missing, which adds its size to the total but does not
        // queue it.
        if(article == null){
            throw new IllegalArgumentException("Article must not be null");
        }
        PurgeComparable articlePurgeComparable = _purgeablesOnDisk.get(article);
        if(articlePurgeComparable == null){
            articlePurgeComparable = this.createPurgeComparable(article);
        }
        updateSharedResourcePurgeBlockers(article, articlePurgeComparable, allowLastAccessedTimeUpdate);
    }

    /**
     * Update the blockers for a shared resource in the purge queue based on the current state of an Article.
     * @param article Article to use as a reference for blockers.
     * @param articleComparable PurgeComparable for the Article
     */
    private synchronized void updateSharedResourcePurgeBlockers(Article article, PurgeComparable articleComparable, boolean allowLastAccessedTimeUpdate){
        Collection<ArticleSharedResource> articleSharedResources;

        // Uses the article's stored shared resources once they are downloaded, otherwise those
        // listed in its manifest; with no manifest nothing changes.
        if(article.isDownloaded(Article.DownloadPart.SHARED_RESOURCE_OBJECTS)) {
            articleSharedResources = article.getArticleSharedResources();
        } else {
            ManifestJsonDescriptor updatedManifestDescriptor = article.getManifestJson();
            if(updatedManifestDescriptor == null){
                articleSharedResources = null;
            } else {
                articleSharedResources = updatedManifestDescriptor.articleSharedResources.values();
            }
        }

        if (articleSharedResources != null) {
            for(ArticleSharedResource articleSharedResource : articleSharedResources){
                SharedResource sharedResource = articleSharedResource.getSharedResource();
                PurgeComparable sharedResourcePurgeComparable = _purgeablesOnDisk.get(sharedResource);
                // The article itself is the blocker on each shared resource: a pinned article pins
                // the resource, and an unpinned one removes its earlier pin. A resource becomes
                // unblocked only when no article or other blocker holds it. The nested calls
                // re-enter this instance's lock.
                if(articleComparable.isPurgeBlockedByPinning()){
                    registerPurgeBlocker(sharedResource, article, true);
                } else if(sharedResourcePurgeComparable != null && sharedResourcePurgeComparable.isPurgeBlockedByPinning(article)){
                    unregisterPurgeBlocker(sharedResource, article, true, false);
                }

                if(articleComparable.isPurgeBlockedByNonPinning()){
                    registerPurgeBlocker(sharedResource, article, false);
                } else if(sharedResourcePurgeComparable != null && sharedResourcePurgeComparable.isPurgeBlockedByNonPinning(article)){
                    unregisterPurgeBlocker(sharedResource, article, false, allowLastAccessedTimeUpdate);
                }
            }
        }
    }
    //endregion

    //region updatePurgeableSize
    public synchronized void updatePurgeableSize(Purgeable purgeable) {
        long bytesAdded;
        // A new item's size is added in createPurgeComparable and the item is queued; an existing
        // item adds only the change in size.
        PurgeComparable comparable = _purgeablesOnDisk.get(purgeable);
        if (comparable == null) {
            comparable = this.createPurgeComparable(purgeable);
            _purgeQueue.add(comparable);
        } else {
            bytesAdded = comparable.updateSize();
            if (_bytesConsumed.addAndGet(bytesAdded) < 0) {
                DpsLog.w(DpsLogCategory.FILE_PURGE, "PurgeManager.updatePurgeableSize _bytesConsumed < 0, reset it to 0");
                _bytesConsumed.set(0);
            }
        }
        DpsLog.v(DpsLogCategory.FILE_PURGE, "Total bytes consumed by all purgeables %d", _bytesConsumed.get());
        this.initiatePurgeCheckIfNeeded();
    }
    //endregion

    //region updateLastAccessedTime
    public synchronized void updateLastAccessedTime(Purgeable purgeable, ModificationKey key) {
        // A new item is queued; an existing one keeps its queue position while its access time
        // changes in place.
        PurgeComparable comparable = _purgeablesOnDisk.get(purgeable);
        if(comparable == null){
            comparable = this.createPurgeComparable(purgeable);
            _purgeQueue.add(comparable);
        }
        comparable.updateLastAccessedTime(key);
    }
    //endregion

    //region createPurgeComparable
    private PurgeComparable createPurgeComparable(Purgeable purgeable){
        // Callers hold the manager's lock. The item's size is added to the total here, but
        // queueing is left to the caller.
        PurgeComparable comparable = new PurgeComparable(purgeable);
        _purgeablesOnDisk.put(purgeable, comparable);
        _bytesConsumed.addAndGet(comparable.getPurgeableSize());
        return comparable;
    }
    //endregion
}

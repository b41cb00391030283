/*
 * Presents a visibility-filtered view of an existing collection. Most getters and actions forward
 * to the wrapped unfiltered collection, while pin state, download flags, access time, storage id
 * and root folders live in this object. Those values are copied from a FilteredCollectionData at
 * construction and written back to it in persist, which first persists the wrapped collection and
 * does nothing at all for search results. getChunks lazily wraps the unfiltered chunks with the
 * data's visibility map. Pin operations are reused when one of the same type is current, otherwise
 * built by the operation factory, and state changes are dispatched on this object's own changed
 * signal.
 */
package com.cynovia.sitibv.dpp.russianews.model;

import com.cynovia.sitibv.dpp.russianews.collectionview.controller.LoadAtTarget;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.model.joins.CollectionElement;
import com.cynovia.sitibv.dpp.russianews.model.joins.UnversionedReference;
import com.cynovia.sitibv.dpp.russianews.model.vo.CollectionDescriptor;
import com.cynovia.sitibv.dpp.russianews.model.vo.EntityDescriptor;
import com.cynovia.sitibv.dpp.russianews.operation.Operation;
import com.cynovia.sitibv.dpp.russianews.operation.PurchaseOperation;
import com.cynovia.sitibv.dpp.russianews.operation.RefreshEntitlementsOperation;
import com.cynovia.sitibv.dpp.russianews.operation.RefreshOffersOperation;
import com.cynovia.sitibv.dpp.russianews.operation.collection.CollectionLoadElementsOperation;
import com.cynovia.sitibv.dpp.russianews.operation.collection.CollectionLoadMoreElementsOperation;
import com.cynovia.sitibv.dpp.russianews.operation.pinning.ClearPinFlagsOperation;
import com.cynovia.sitibv.dpp.russianews.operation.pinning.PinCollectionPagedChunksOperation;
import com.cynovia.sitibv.dpp.russianews.operation.pinning.SetPinInProgressOperation;
import com.cynovia.sitibv.dpp.russianews.operation.pinning.SetPinnedOperation;
import com.cynovia.sitibv.dpp.russianews.operation.pinning.SetPinnedWithErrorOperation;
import com.cynovia.sitibv.dpp.russianews.operation.pinning.UnpinCollectionOperation;
import com.cynovia.sitibv.dpp.russianews.operation.refresh.EntityRefreshOperation;
import com.cynovia.sitibv.dpp.russianews.persistence.ModelObjectCache;
import com.cynovia.sitibv.dpp.russianews.signal.PropertyChange;
import com.cynovia.sitibv.dpp.russianews.signal.collection.ISignalingPagedChunk;
import com.cynovia.sitibv.dpp.russianews.utils.DatabaseUtils;
import com.cynovia.sitibv.dpp.russianews.utils.DpsActivity;
import com.cynovia.sitibv.dpp.russianews.utils.EntityDeliveryServiceParserException;
import com.cynovia.sitibv.dpp.russianews.utils.ModificationKey;

import java.io.File;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * Wraps a {@link Collection} and filters its elements by visibility; its own state is persisted separately
 * through {@link FilteredCollectionData}.
 */
public class FilteredCollection extends Collection implements Purgeable {

    /**
     * The id takes the form type::::selfHref::::hash. For example, selfHref "a" with hash "h"
     * gives "FilteredCollection::::a::::h", and with no visibility response the last part is
     * "NO_HASH". isSame rebuilds the same shape from getType() to compare descriptors.
     */
    public static String generateId(CollectionDescriptor descriptor) {
        return "FilteredCollection::::" + descriptor.selfHref + "::::" + (descriptor.contentVisibilityResponse == null ? "NO_HASH" : descriptor.contentVisibilityResponse.hash);
    }

    /***** INJECTION VARIABLES *****/
    @Inject
    DatabaseUtils _databaseUtils;

    /***** PRIVATE VARIABLES *****/
    private final Object _operationLock = new Object();
    /**
     * Guards only the lazy creation of _filteredChunks in getChunks, separately from the
     * read/write locks.
     */
    private final Object _filteredChunksLock = new Object();
    /**
     * Persisted record behind this object. Its values are loaded into the fields below by the
     * constructor and saved back in persist.
     */
    private final FilteredCollectionData _filteredCollectionData;
    /**
     * Wrapped collection that supplies content, metadata and most operations.
     */
    private Collection _unfilteredCollection = null;
    /**
     * Null until getChunks first runs or setSideloadedCollectionElements builds a replacement.
     */
    private FilteredCollectionChunks _filteredChunks;

    /***** PROTECTED VARIABLES *****/
    protected int _downloadFlags;
    /**
     * Holds the mask of exactly one PinState, because setPinState assigns rather than combines.
     */
    protected int _pinState;
    protected long _lastAccessedTime;
    protected String _localStorageId;
    protected File _root;
    protected File _tempRoot;

    /***** LIFE CYCLE METHODS *****/
    public FilteredCollection(Collection collection, FilteredCollectionData filteredCollectionData) {
        // Both fields must be set before loadDataFromPersistedFields runs, since it reads
        // everything, including _id, from _filteredCollectionData.
        _unfilteredCollection = collection;
        _filteredCollectionData = filteredCollectionData;
        loadDataFromPersistedFields();
    }

    /***** PUBLIC GETTERS / SETTERS *****/
    public Collection getEdsCollection() {
        return _unfilteredCollection;
    }

    public FilteredCollectionData getFilteredCollectionData() {
        return _filteredCollectionData;
    }

    public boolean isVisible() {
        boolean result = true;
        HashMap<String, Boolean> visibilityMap = _filteredCollectionData.getVisibilityMap();
        // Visibility is looked up by the wrapped entity id. When there is no map or no entry for
        // that id, the collection counts as visible.
        if (visibilityMap != null && visibilityMap.containsKey(this.getEntityId())) {
            result = visibilityMap.get(this.getEntityId());
        }

        return result;
    }

    @Override
    public String getLocalStorageId() {
        _readLock.lock();
        try {
            return _localStorageId;
        } finally {
            _readLock.unlock();
        }
    }

    public File getTempRoot() {
        _readLock.lock();
        try {
            return _tempRoot;
        } finally {
            _readLock.unlock();
        }
    }

    public File getRoot() {
        _readLock.lock();
        try {
            return _root;
        } finally {
            _readLock.unlock();
        }
    }

    @Override
    public void setLastAccessedTime(ModificationKey modificationKey, long lastAccessedTime) {
        if (!validateKey(modificationKey)) {
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        }

        _writeLock.lock();
        try {
            // _persisted is cleared only on a real change, so persist skips rewriting the data
            // when the time is set to the same value.
            if (_lastAccessedTime != lastAccessedTime) {
                _lastAccessedTime = lastAccessedTime;
                _persisted.set(false);
            }
        } finally {
            _writeLock.unlock();
        }
    }

    @Override
    public long getLastAccessedTime() {
        _readLock.lock();
        try {
            return _lastAccessedTime;
        } finally {
            _readLock.unlock();
        }
    }

    /***** OFFLINING *****/
    public boolean isDownloaded(DownloadPart... downloadParts) {
        // Every given part must pass for the result to be true. NOTHING passes only when no flag
        // is set; each other part needs its own bit. For example, flags 0x03 pass
        // DOWNLOAD_INITIATED and BROWSE_PAGE but fail NOTHING and PURGE_IN_PROGRESS.
        _readLock.lock();
        try {
            // The check runs after the lock is taken, but the finally block still releases it when
            // the exception is thrown.
            if (downloadParts.length == 0) {
                throw new IllegalArgumentException("Must specify at least one part");
            }

            for (DownloadPart part : downloadParts) {
                switch (part) {
                    case NOTHING:
                        if (_downloadFlags != 0) {
                            return false;
                        }
                        break;

                    case DOWNLOAD_INITIATED:
                    case BROWSE_PAGE:
                    case PURGE_IN_PROGRESS:
                        if ((_downloadFlags & part.mask) == 0) {
                            return false;
                        }
                        break;

                    default:
                        throw new IllegalArgumentException("Unhandled download part: " + part);
                }
            }

            // If we made it here then we passed the test
            return true;
        } finally {
            _readLock.unlock();
        }
    }

    public void setDownloaded(ModificationKey key, DownloadPart... downloadParts) {
        if (!validateKey(key)) {
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        }

        _writeLock.lock();
        try {
            // Kept so that _persisted is cleared only when the resulting flags differ from the
            // starting flags.
            int preUpdateState = _downloadFlags;
            for (DownloadPart part : downloadParts) {
                switch (part) {
                    case NOTHING:
                    case DOWNLOAD_INITIATED:
                    case BROWSE_PAGE:
                    case PURGE_IN_PROGRESS:
                        // Each part replaces the whole mask instead of adding a bit, so with
                        // several parts the last one wins. For example, (DOWNLOAD_INITIATED,
                        // BROWSE_PAGE) leaves 0x02.
                        _downloadFlags = part.mask;
                        break;

                    default:
                        throw new IllegalArgumentException("Unhandled install part: " + part);
                }
            }

            if (preUpdateState != _downloadFlags) {
                _persisted.set(false);
            }
        } finally {
            _writeLock.unlock();
        }
    }

    /***** PIN / DOWNLOADING *****/
    public boolean isPinStateSet(PinState pinState) {
        _readLock.lock();
        try {
            // Compares the whole value for equality, so exactly one PinState matches at a time;
            // NONE matches only 0.
            return _pinState == pinState.mask;
        } finally {
            _readLock.unlock();
        }
    }

    public void setPinState(ModificationKey modificationKey, Object listener, PinState pinState) {
        if (!validateKey(modificationKey)) {
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        }

        // Changes are gathered while the write lock is held and dispatched after it is released,
        // so listeners run without holding this object's lock.
        List<PropertyChange<Collection>> changes = new ArrayList<PropertyChange<Collection>>();
        _writeLock.lock();
        try {
            int previousState = _pinState;
            _pinState = pinState.mask;
            if (previousState != _pinState) {
                // The caller's listener is recorded in the PropertyChange together with the old
                // and new masks.
                changes.add(new PropertyChange<>(this, "pinState", previousState, _pinState, listener));
                _persisted.set(false);
            }
        } finally {
            _writeLock.unlock();
        }

        if (!changes.isEmpty()) {
            _changedSignal.dispatch(changes);
        }
    }

    /**
     * Returns the first current SetPinInProgressOperation found. Otherwise it asks the factory for
     * a new one, all under _operationLock so that concurrent callers do not interleave the search
     * and the creation.
     */
    public SetPinInProgressOperation getOrCreateSetPinInProgressOperation() {
        synchronized (_operationLock) {
            Map<String, Operation<?>> operations = getCurrentOperations();
            for (Operation<?> operation : operations.values()) {
                if (operation instanceof SetPinInProgressOperation) {
                    return (SetPinInProgressOperation) operation;
                }
            }

            return _operationFactory.createSetCollectionPinInProgressOperation(this);
        }
    }

    /**
     * Same lookup-or-create pattern as above, for the pinned state.
     */
    public SetPinnedOperation getOrCreateSetPinnedOperation() {
        synchronized (_operationLock) {
            Map<String, Operation<?>> operations = getCurrentOperations();
            for (Operation<?> operation : operations.values()) {
                if (operation instanceof SetPinnedOperation) {
                    return (SetPinnedOperation) operation;
                }
            }

            return _operationFactory.createSetCollectionPinnedOperation(this);
        }
    }

    /**
     * Same lookup-or-create pattern, for the pinned-with-error state.
     */
    public SetPinnedWithErrorOperation getOrCreateSetPinnedWithErrorOperation() {
        synchronized (_operationLock) {
            Map<String, Operation<?>> operations = getCurrentOperations();
            for (Operation<?> operation : operations.values()) {
                if (operation instanceof SetPinnedWithErrorOperation) {
                    return (SetPinnedWithErrorOperation) operation;
                }
            }

            return _operationFactory.createSetCollectionPinnedWithErrorOperation(this);
        }
    }

    /**
     * Same lookup-or-create pattern, for clearing the pin flags.
     */
    public ClearPinFlagsOperation getOrCreateClearPinFlagsOperation() {
        synchronized (_operationLock) {
            Map<String, Operation<?>> operations = getCurrentOperations();
            for (Operation<?> operation : operations.values()) {
                if (operation instanceof ClearPinFlagsOperation) {
                    return (ClearPinFlagsOperation) operation;
                }
            }

            return _operationFactory.createClearPinFlagsOperation(this);
        }
    }

    /**
     * Same lookup-or-create pattern, for pinning the paged chunks of this collection.
     */
    public PinCollectionPagedChunksOperation getOrCreatePinPagedChunksOperation() {
        synchronized (_operationLock) {
            Map<String, Operation<?>> operations = getCurrentOperations();
            for (Operation<?> operation : operations.values()) {
                if (operation instanceof PinCollectionPagedChunksOperation) {
                    return (PinCollectionPagedChunksOperation) operation;
                }
            }

            return _operationFactory.createPinCollectionPagedChunksOperation(this);
        }
    }

    /**
     * Same lookup-or-create pattern, for unpinning.
     */
    public UnpinCollectionOperation getOrCreateUnpinOperation() {
        synchronized (_operationLock) {
            Map<String, Operation<?>> operations = getCurrentOperations();
            for (Operation<?> operation : operations.values()) {
                if (operation instanceof UnpinCollectionOperation) {
                    return (UnpinCollectionOperation) operation;
                }
            }

            return _operationFactory.createUnpinCollectionOperation(this);
        }
    }

    @Override
    public String getId() {
        // Returns the id loaded from FilteredCollectionData, not the wrapped collection's id, so
        // it carries the hash part described at generateId.
        return _id;
    }

    @Override
    public String getType() {
        // This string is also the id prefix that isSame rebuilds.
        return "FilteredCollection";
    }

    @Override
    public String getSelfHref() {
        return _unfilteredCollection.getSelfHref();
    }

    @Override
    public String getEntityId() {
        return _unfilteredCollection.getEntityId();
    }

    @Override
    public String getLatestVersionHref() {
        return _unfilteredCollection.getLatestVersionHref();
    }

    @Override
    public String getName() {
        return _unfilteredCollection.getName();
    }

    @Override
    public String getVersion() {
        return _unfilteredCollection.getVersion();
    }

    @Override
    public Date getPublished() {
        return _unfilteredCollection.getPublished();
    }

    @Override
    public Date getCreated() {
        return _unfilteredCollection.getCreated();
    }

    @Override
    public Date getModified() {
        return _unfilteredCollection.getModified();
    }

    @Override
    public Boolean isShell() {
        return _unfilteredCollection.isShell();
    }

    @Override
    public boolean isSideloaded() {
        return _unfilteredCollection.isSideloaded();
    }

    @Override
    public UnversionedReference<Publication> getPublication() {
        return _unfilteredCollection.getPublication();
    }

    @Override
    public void persist() throws SQLException {
        // If this is a search result, do not persist
        if (_unfilteredCollection.isSearch()){
            return;
        }

        // The wrapped collection is persisted first. If it throws, _persisted is still false here,
        // so a later call tries this object's data again.
        _unfilteredCollection.persist();

        // Set the flag to be persisted independently
        if ( _persisted.compareAndSet(false, true)) {
            saveDataToPersistedFields();
            _filteredCollectionData.persist();
        }
    }

    @Override
    public boolean isSimilar(EntityDescriptor descriptor) {
        // A descriptor counts as similar only when it describes the same filtered collection.
        return isSame(descriptor);
    }

    @Override
    public boolean isSame(EntityDescriptor descriptor) {
        // The cast assumes a CollectionDescriptor; any other descriptor type throws
        // ClassCastException. The hash part comes from cd.isFilterable(): the visibility hash when
        // filterable, otherwise "NO_HASH".
        CollectionDescriptor cd = (CollectionDescriptor) descriptor;
        return this.getId().equals(getType() + "::::" + cd.selfHref + "::::" + (cd.isFilterable() ? cd.contentVisibilityResponse.hash : "NO_HASH"));
    }

    @Override
    public String getTitle() {
        return _unfilteredCollection.getTitle();
    }

    @Override
    public String getShortTitle() {
        return _unfilteredCollection.getShortTitle();
    }

    @Override
    public String getAbstract() {
        return _unfilteredCollection.getAbstract();
    }

    @Override
    public String getShortAbstract() {
        return _unfilteredCollection.getShortAbstract();
    }

    @Override
    public String getCategory() {
        return _unfilteredCollection.getCategory();
    }

    @Override
    public String getDepartment() {
        return _unfilteredCollection.getDepartment();
    }

    @Override
    public String getAuthor() {
        return _unfilteredCollection.getAuthor();
    }

    @Override
    public String getAuthorUrl() {
        return _unfilteredCollection.getAuthorUrl();
    }

    @Override
    public boolean isAd(){
        return _unfilteredCollection.isAd();
    }

    @Override
    public DynamicSizedImageHref getDynamicThumbnailHref() {
        return _unfilteredCollection.getDynamicThumbnailHref();
    }

    @Override
    public String getSocialSharingUrl() {
        return _unfilteredCollection.getSocialSharingUrl();
    }

    @Override
    public List<String> getProductIds() {
        return _unfilteredCollection.getProductIds();
    }

    @Override
    public boolean isEntitled() {
        return _unfilteredCollection.isEntitled();
    }

    @Override
    public boolean isEntitled(boolean includeExpired) {
        return _unfilteredCollection.isEntitled(includeExpired);
    }

    @Override
    public boolean hasEntitlement() {
        return _unfilteredCollection.hasEntitlement();
    }

    @Override
    public RefreshEntitlementsOperation refreshEntitlements() {
        return _unfilteredCollection.refreshEntitlements();
    }

    @Override
    public RefreshOffersOperation refreshOffers() {
        return _unfilteredCollection.refreshOffers();
    }

    @Override
    public PurchaseOperation purchase(String productId, DpsActivity dpsActivity) {
        return _unfilteredCollection.purchase(productId, dpsActivity);
    }

    @Override
    public boolean isSearch() {
        return _unfilteredCollection.isSearch();
    }

    @Override
    public String getSearchKeyword() {
        return _unfilteredCollection.getSearchKeyword();
    }

    @Override
    public EntityRefreshOperation refresh() {
        return _unfilteredCollection.refresh();
    }

    @Override
    public List<PropertyChange<Collection>> updateWith(ModificationKey modificationKey, Object invoker, EntityDescriptor descriptor, boolean suppressChangeSignal) {
        // The update is applied to the wrapped collection, and its changes are dispatched again on
        // this object's signal, so listeners of the filtered view hear them too, unless the caller
        // suppresses signals.
        List<PropertyChange<Collection>> changes = _unfilteredCollection.updateWith(modificationKey, invoker, descriptor, suppressChangeSignal);
        if (!changes.isEmpty() && !suppressChangeSignal) {
            _changedSignal.dispatch(changes);
        }
        return changes;
    }

    @Override
    public EntityDescriptor jsonToDescriptor(InputStream inputStream) throws EntityDeliveryServiceParserException {
        return _unfilteredCollection.jsonToDescriptor(inputStream);
    }

    @Override
    public void postConstruct() {
        // Sets up this object's own changed signal instead of sharing the wrapped one.
        _hasPostConstructed = true;

        _changedSignal = _signalFactory.createSignal();

        try {
            ModelObjectCache modelObjectCache = (ModelObjectCache) getDao().getObjectCache();
            // Registers this instance in the model object cache under FilteredCollection and its
            // id. A SQLException is only logged, and setup continues.
            modelObjectCache.silentPut(FilteredCollection.class, this.getId(), this);
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to add a Collection to the ModelObjectCache");
        }

        createElementAddedSignal();
    }

    @Override
    public CollectionLoadMoreElementsOperation loadMoreElements(ISignalingPagedChunk target,
                                                                ISignalingPagedChunk.LoadMoreOption loadOption) {
        return _unfilteredCollection.loadMoreElements(target, loadOption);
    }

    @Override
    public CollectionLoadElementsOperation loadAtAsync(Collection collection,
                                                       LoadAtTarget loadAtTarget) {
        // The collection argument is ignored. This filtered view is passed instead, so the wrapped
        // collection loads elements on its behalf.
        return _unfilteredCollection.loadAtAsync(this, loadAtTarget);
    }

    @Override
    public void loadAtSync(LoadAtTarget loadAtTarget) throws Throwable {
        // Goes through getChunks, so the filtered chunks are created first if they do not exist
        // yet.
        getChunks().loadAt(loadAtTarget);
    }

    @Override
    public void setSideloadedCollectionElements(List<CollectionElement> elements) {
        _unfilteredCollection.setSideloadedCollectionElements(elements);
        // The filtered chunks are rebuilt so that they wrap the chunk list produced by the new
        // sideloaded elements.
        _filteredChunks = _entityFactory.createFilteredCollectionChunks((CollectionChunks) _unfilteredCollection.getChunks(), _filteredCollectionData.getVisibilityMap(), _signalFactory);
    }

    @Override
    public IChunkList getChunks() {
        // Takes the read lock and then _filteredChunksLock. The cast assumes the wrapped
        // collection's chunks are a CollectionChunks.
        _readLock.lock();
        try {
            synchronized (_filteredChunksLock) {
                if (_filteredChunks == null) {
                    _filteredChunks = _entityFactory.createFilteredCollectionChunks((CollectionChunks) _unfilteredCollection.getChunks(), _filteredCollectionData.getVisibilityMap(), _signalFactory);
                }
                return _filteredChunks;
            }
        } finally {
            _readLock.unlock();
        }
    }

    @Override
    public OpenTo getOpenTo() { return _unfilteredCollection.getOpenTo(); }

    @Override
    public boolean isPinnable() {
        return _unfilteredCollection.isPinnable();
    }

    @Override
    public boolean isHorizontalNavigationEnabled() {
        return _unfilteredCollection.isHorizontalNavigationEnabled();
    }


    @Override
    public ReadingPosition getReadingPosition() {
        return _unfilteredCollection.getReadingPosition();
    }

    @Override
    public String getFindElementHref() {
        return _unfilteredCollection.getFindElementHref();
    }

    @Override
    public DynamicSizedImageHref getDynamicBackgroundHref() {
        return _unfilteredCollection.getDynamicBackgroundHref();
    }

    @Override
    public String getBackgroundHref() {
        return _unfilteredCollection.getBackgroundHref();
    }

    @Override
    public Layout getLayout() {
        return _unfilteredCollection.getLayout();
    }

    @Override
    public boolean isDistilled() {
        return _unfilteredCollection.isDistilled();
    }

    @Override
    public HashMap<String, String> getRestrictedContentMetadataMap() {
        return _unfilteredCollection.getRestrictedContentMetadataMap();
    }

    @Override
    public int incrementViewCount() {
        return _unfilteredCollection.incrementViewCount();
    }

    @Override
    public boolean hasFilteredCollection(String descriptorId) {
        return _unfilteredCollection.hasFilteredCollection(descriptorId);
    }

    @Override
    public FilteredCollection getOrCreateFilteredCollection(String descriptorId) {
        // Filtering a filtered collection is not supported. This logs an error and returns null,
        // so callers must handle null.
        DpsLog.e(DpsLogCategory.MODEL, "Cannot create a FilteredCollection from a FilteredCollection");
        return null;
    }

    @Override
    public FilteredCollection getOrCreateFilteredCollection(CollectionDescriptor collectionDescriptor) {
        // Same refusal for a descriptor argument: logs and returns null.
        DpsLog.e(DpsLogCategory.MODEL, "Cannot create a FilteredCollection from a FilteredCollection");
        return null;
    }

    @Override
    public FilteredCollection getOrCreateFilteredCollection(FilteredCollectionData filteredCollectionData) {
        // Same refusal for a data argument: logs and returns null.
        DpsLog.e(DpsLogCategory.MODEL, "Cannot create a FilteredCollection from a FilteredCollection");
        return null;
    }

    private void saveDataToPersistedFields() {
        // Writes the local state back into the data record. The collection id is not written,
        // since _id is only read from it.
        _filteredCollectionData.setLocalStorageId(_localStorageId);
        _filteredCollectionData.setLastAccessedTime(_lastAccessedTime);
        _filteredCollectionData.setPinState(_pinState);
        _filteredCollectionData.setRoot(_root);
        _filteredCollectionData.setTempRoot(_tempRoot);
        _filteredCollectionData.setDownloadFlags(_downloadFlags);
    }

    private void loadDataFromPersistedFields() {
        // Also sets the inherited _id, which getId returns from then on.
        _id = _filteredCollectionData.getCollectionId();
        _localStorageId = _filteredCollectionData.getLocalStorageId();
        _lastAccessedTime = _filteredCollectionData.getLastAccessedTime();
        _pinState = _filteredCollectionData.getPinState();
        _root = _filteredCollectionData.getRoot();
        _tempRoot = _filteredCollectionData.getTempRoot();
        _downloadFlags = _filteredCollectionData.getDownloadFlags();
    }

    // ------------------------------------------- Enums -------------------------------------------
    public enum PinState {
        /**
         * Masks are single bits, but _pinState stores one value at a time and isPinStateSet
         * compares with equality.
         */
        NONE(0x00),
        PIN_IN_PROGRESS(0x01),
        PINNED(0x02),
        PINNED_WITH_ERROR(0x04);

        public final int mask;

        PinState(int mask) {
            this.mask = mask;
        }
    }

    public enum DownloadPart {
        /**
         * NOTHING has mask 0, so isDownloaded treats it as "no flags set" rather than as a bit
         * test.
         */
        NOTHING(0x00),
        DOWNLOAD_INITIATED(0x01),
        BROWSE_PAGE(0x02),
        PURGE_IN_PROGRESS(0x04);

        public final int mask;

        DownloadPart(int mask) {
            this.mask = mask;
        }
    }
}

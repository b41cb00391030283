package com.cynovia.sitibv.dpp.russianews.model.joins;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.cynovia.sitibv.dpp.russianews.collectionview.controller.NavigationController;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.model.Article;
import com.cynovia.sitibv.dpp.russianews.model.Banner;
import com.cynovia.sitibv.dpp.russianews.model.Card;
import com.cynovia.sitibv.dpp.russianews.model.CardTemplate;
import com.cynovia.sitibv.dpp.russianews.model.Collection;
import com.cynovia.sitibv.dpp.russianews.model.ContentElement;
import com.cynovia.sitibv.dpp.russianews.model.ScrollPosition;
import com.cynovia.sitibv.dpp.russianews.model.enums.EntityType;
import com.cynovia.sitibv.dpp.russianews.model.factory.EntityFactory;
import com.cynovia.sitibv.dpp.russianews.operation.Operation;
import com.cynovia.sitibv.dpp.russianews.operation.OperationOwner;
import com.cynovia.sitibv.dpp.russianews.operation.OperationOwnerDelegate;
import com.cynovia.sitibv.dpp.russianews.persistence.PersistenceManager;
import com.cynovia.sitibv.dpp.russianews.persistence.Persistent;
import com.cynovia.sitibv.dpp.russianews.signal.PropertyChange;
import com.cynovia.sitibv.dpp.russianews.signal.Signal;
import com.cynovia.sitibv.dpp.russianews.signal.SignalFactory;
import com.cynovia.sitibv.dpp.russianews.utils.ModificationKey;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;

/**
 * Defines relationship between a {@link Collection} and a {@link ContentElement}
 * A {@link Collection} may contain many {@link ContentElement} and a {@link
 * ContentElement} may be present in many {@link Collection}
 * This class bridges the two many-to-many relationships
 */
@DatabaseTable
public class CollectionElement implements OperationOwner, Persistent {

    @Inject
    SignalFactory _signalFactory;
    @Inject
    BackgroundExecutor _executor;
    @Inject
    EntityFactory _entityFactory;

    // Database Table Constants
    static @Inject PersistenceManager _persistenceManager;
    static Dao<CollectionElement, Integer> _dao = null;

    /**
     * Location where Collection elements should be synchronized
     */
    public static final Object DATABASE_LOCK = new Object();

    // Restricts postConstruct to running once.
    private boolean _hasPostConstructed;

    /**
     * Main object lock;
     */
    protected final ReentrantReadWriteLock _lock = new ReentrantReadWriteLock();
    protected final Lock _readLock = _lock.readLock();
    protected final Lock _writeLock = _lock.writeLock();

    /**
     * Creates the DAO on first use through the static PersistenceManager, so static injection must
     * have run before the first call. Later calls return the cached DAO.
     */
    public static Dao<CollectionElement, Integer> getDao() throws SQLException {
        if (_dao == null) _dao = _persistenceManager.createDao(CollectionElement.class, Integer.class);
        return _dao;
    }

    /**
     * Used when the row is rebuilt from the database, and by the inject adapter. The collection
     * and card template hold only their ids at this point, so both load flags start false. The
     * object is marked persisted, so persist() writes nothing until a setter clears that flag.
     */
    CollectionElement() {
        super();
        _sortValue = null;
        _unversionedContentElement = null;
        _versionedContentElement = null;

        // Clear out the post-constructed flag
        _hasPostConstructed = false;

        // Set model flags
        _card = null;

        // Create the operation owner delegate without an initial value
        _operationOwnerDelegate = new OperationOwnerDelegate(null);

        // Related resources are loaded lazily
        _hasLoadedCardTemplate = new AtomicBoolean(false);
        _hasLoadedCollection = new AtomicBoolean(false);
        _hasCreatedCard = new AtomicBoolean(false);
        _haveLoadedCurrentStateChangingOperation = new AtomicBoolean(false);

        _persisted = new AtomicBoolean(false);
        _unpersisted = new AtomicBoolean(false);

        _isReady = false;
        _isPaywallShown = false;
        _sideloadedContentElement = null;

        // This object already exists in the database, given how it being reconstituted.
        _persisted.set(true);
    }

    /**
     * Builds a new association. Passing persisted as false sets _unpersisted to true, so persist()
     * and unpersist() never touch the database for this object. With true, the first persist()
     * creates the row.
     */
    public CollectionElement(Collection collection, ContentElement<?> element, int chunk, int index, String sortValue, CardTemplate cardTemplate, boolean persisted) {
        super();

        _sortValue = null;
        _unversionedContentElement = null;
        _versionedContentElement = null;

        // Clear out the post-constructed flag
        _hasPostConstructed = false;

        // The parent collection
        _collection = collection;

        // The Content
        _versionedContentElement = element;
        // Null for any element that is not an Article, Banner or Collection.
        _contentElementIdentifier = getIdentifier(element);
        _contentElementType = EntityType.parse(element);

        // The Context
        _chunkId = chunk;
        _index = index;
        _sortValue = sortValue;
        _cardTemplate = cardTemplate;

        // Set model flags
        _card = null;

        // Create the operation owner delegate without an initial value
        _operationOwnerDelegate = new OperationOwnerDelegate(null);

        // Mark the card template and collection as already loaded, since the values
        // have been passed to the constructor
        _hasLoadedCardTemplate = new AtomicBoolean(true);
        _hasLoadedCollection = new AtomicBoolean(true);
        _hasCreatedCard = new AtomicBoolean(false);
        _haveLoadedCurrentStateChangingOperation = new AtomicBoolean(false);

        _persisted = new AtomicBoolean(false);
        _unpersisted = new AtomicBoolean(!persisted);

        _isReady = false;
        _isPaywallShown = false;
        _sideloadedContentElement = null;

        // A sideloaded element is always returned by getContentElement() and makes
        // isTopLevelCollection() false.
        if(element.isSideloaded() == true) {
            _sideloadedContentElement = element;
        }
    }

    /**
     * True until postConstruct() has run once.
     */
    @Override
    public boolean shouldPostConstruct() {
        return _hasPostConstructed == false;
    }

    /**
     * This is the base identifier that belongs to this object
     */
    @DatabaseField(generatedId = true)
    private int _id;

    @DatabaseField(columnName = "scrollPosition", dataType = DataType.SERIALIZABLE)
    private ScrollPosition _scrollPosition;

    /**
     * Articles and banners are keyed by getId(), collections by getEntityId().
     */
    private String getIdentifier(ContentElement element) {
        if (element instanceof Article) return element.getId();
        if (element instanceof Banner) return element.getId();
        if (element instanceof Collection) return element.getEntityId();

        return null;
    }

    // The collection this association is situated in
    @DatabaseField(columnName = "collectionId", foreign = true, uniqueCombo = true, indexName = "contentQueryIndex")
    private Collection _collection;
    private final AtomicBoolean _hasLoadedCollection;

    /**
     * The first call replaces the id-only collection with the full row, under
     * Collection.DATABASE_LOCK. The flag is set before the query, so a failed load is only logged
     * and never retried. Later calls return whatever object is held.
     */
    public Collection getCollection() {
        // Collections are lazy loaded in synchronized mode to prevent
        // Multiple loads from occurring
        synchronized (_hasLoadedCollection) {
            if (_hasLoadedCollection.getAndSet(true) == false) {
                if (_collection != null) {
                    synchronized (Collection.DATABASE_LOCK) {
                        try {
                            // Lazy Equivalent
                            _collection = Collection.getDao().queryForId(_collection.getId());
                        } catch (SQLException e) {
                            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to load Collection from Database");
                        }
                    }
                }
            }
        }
        // Return in guarded section
        _readLock.lock();
        try {
            return _collection;
        } finally {
            _readLock.unlock();
        }
    }

    // Identifier of the referenced content element
    @DatabaseField(columnName = "contentElementId", indexName = "contentQueryIndex")
    private String _contentElementIdentifier;

    // The entity type of the element
    @DatabaseField(columnName = "contentElementType")
    private EntityType _contentElementType;

    // Unversioned reference to the Content Element
    private UnversionedReference<ContentElement> _unversionedContentElement;

    // Strong Reference
    private ContentElement<?> _versionedContentElement;

    // For indexing reasons, the chunk Id is stored with the Collection Element
    @DatabaseField(columnName = "chunkId", uniqueCombo = true, indexName = "contentQueryIndex")
    private int _chunkId;

    /**
     * Returns the Chunk Id
     */
    public int getChunkId() {
        _readLock.lock();
        try {
            return _chunkId;
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * Changes the chunk Id and marks the element as needing to be persisted
     */
    public void setChunkId(int newChunkId) {
        // collectionId, chunkId and index form a unique combination in the table. Changing either
        // value can therefore clash with another stored element of the same collection.
        _writeLock.lock();
        try {
            _chunkId = newChunkId;
            // Clearing this flag makes the next persist() write the row again.
            _persisted.set(false);
        } finally {
            _writeLock.unlock();
        }
    }

    // Index of this element in its parent collection
    @DatabaseField(columnName = "index", uniqueCombo = true, indexName = "contentQueryIndex")
    private int _index;

    /**
     * Get the index of the association inside of its parent collection
     *
     * @return index
     */
    public int getIndex() {
        _readLock.lock();
        try {
            return _index;
        } finally {
            _readLock.unlock();
        }
    }

    public void setIndex(int value) {
        _writeLock.lock();
        try {
            _index = value;
            _persisted.set(false);
        } finally {
            _writeLock.unlock();
        }
    }


    // Banners are not viewable
    public boolean isViewable() {
        // A null content element, for example after a failed query, counts as viewable.
        return !(getContentElement() instanceof Banner);
    }


    /**
     * Value used for sorting
     */
    @DatabaseField(columnName = "sortValue")
    private String _sortValue;
    private final AtomicBoolean _hasLoadedCardTemplate;
    @DatabaseField(columnName = "cardTemplateId", foreign = true)
    private CardTemplate _cardTemplate;

    /**
     * FILTERED_COLLECTION and VIEW elements are unversioned, and a VIEW also logs a warning. Every
     * other type is versioned.
     */
    public boolean isVersioned() {
        // Filtered collections and views are unversioned
        _readLock.lock();
        try {
            switch (_contentElementType) {
                case FILTERED_COLLECTION:
                    return false;
                case VIEW:
                    DpsLog.w(DpsLogCategory.MODEL, "CollectionElement contains an unfiltered collection");
                    return false;
                default:
                    break;
            }
        } finally {
            _readLock.unlock();
        }

        return true;
    }

    /**
     * Lookup order is the sideloaded element, then the versioned element, then the current value
     * of the unversioned reference. Returns null when the database query fails.
     */
    public ContentElement<?> getContentElement() {

        // Return the Sideloaded Content Element if available first
        if (_sideloadedContentElement != null)
            return _sideloadedContentElement;

        // Get the versioned content element
        _readLock.lock();
        try {
            if (isVersioned() == true) {
                if (_versionedContentElement == null) {
                    // The result is cached. If the query returns null, it is repeated on the next
                    // call.
                    _versionedContentElement = ContentElement.queryById(_contentElementIdentifier, _contentElementType.toString());
                }
                return _versionedContentElement;
            } else {
                UnversionedReference<ContentElement> reference = getUnversionedReference();
                return reference != null ? reference.getCurrent() : null;
            }
        }
        catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem getting a ContentElement");
            return null;
        }
        finally {
            _readLock.unlock();
        }
    }

    public int getId() {
        _readLock.lock();
        try {
            return _id;
        } finally {
            _readLock.unlock();
        }
    }

    public String getSortValue() {
        _readLock.lock();
        try {
            return _sortValue;
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * Same lazy-load rule as getCollection(): one attempt, under CardTemplate.DATABASE_LOCK, and a
     * failure is not retried.
     */
    public CardTemplate getCardTemplate() {
        // Card Templates are lazy loaded in synchronized mode to prevent
        // Multiple loads from occurring
        synchronized (_hasLoadedCardTemplate) {
            if (_hasLoadedCardTemplate.getAndSet(true) == false) {
                if (_cardTemplate != null) {
                    synchronized (CardTemplate.DATABASE_LOCK) {
                        try {
                            // Lazy Loading Equivalent
                            _cardTemplate = CardTemplate.getDao().queryForId(_cardTemplate.getId());
                        } catch (SQLException e) {
                            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to load CardTemplate from Database");
                        }
                    }
                }
            }
        }

        // Return in guarded section
        _readLock.lock();
        try {
            return _cardTemplate;
        } finally {
            _readLock.unlock();
        }
    }


    public Signal<List<PropertyChange<CollectionElement>>> getChangedSignal() {
        return _changedSignal;
    }

    protected SignalFactory.SignalImpl<List<PropertyChange<CollectionElement>>> _changedSignal;

    /**
     * Loaded by content element id when first needed. On failure it logs and returns null, and
     * because the field stays null, the next call tries again.
     */
    public UnversionedReference<ContentElement> getUnversionedReference() {
        if (_unversionedContentElement == null) {
            try {
                synchronized (UnversionedReference.DATABASE_LOCK) {
                    _unversionedContentElement = UnversionedReference.getDao().queryForId(_contentElementIdentifier);
                }
            }
            catch (SQLException e) {
                DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to load Unversioned Collection reference form the Database");
            }
        }
        return _unversionedContentElement;
    }

    /**
     * Runs persist() on the background executor. An SQLException is logged and the element is
     * marked dirty again, so a later persist() writes it.
     */
    public void backgroundPersist() {
        _executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    persist();
                }
                catch (SQLException e) {
                    DpsLog.e(DpsLogCategory.DATABASE, e, "Fail to persist CollectionElement");
                }
            }
        });
    }

    /**
     * Replacing null with a value, or a value with null, stores the change and marks the element
     * dirty. It signals only when forceSignal is set. For two unequal non-null positions, a signal
     * goes out when forceSignal is set or the interval index window differs. Equal positions
     * change nothing.
     */
    public void setScrollPosition(ScrollPosition scrollPosition, NavigationController.ScrollDescriptor scrollDescriptor, boolean forceSignal) {
        // To prevent a large number of duplicate signals, do a check
        boolean dispatchSignal = forceSignal;

        _writeLock.lock();
        // Captured under the write lock so the change event carries the value actually replaced.
        ScrollPosition originalScrollPosition = _scrollPosition;

        try {
            // Potential Fast Out if both are null for new and old
            if (_scrollPosition != null || scrollPosition != null) {
                if (_scrollPosition == null || scrollPosition == null) {
                    _scrollPosition = scrollPosition;
                    _persisted.set(false);
                } else if (!(_scrollPosition.equals(scrollPosition))) {
                    dispatchSignal |= !_scrollPosition.equalsIntervalIndexWindow(scrollPosition);
                    _scrollPosition = scrollPosition;
                    _persisted.set(false);
                }
            }
        }
        finally {
            _writeLock.unlock();
        }

        // The signal is dispatched after unlocking, so listeners run without this object's write
        // lock held.
        if (dispatchSignal) {
            _changedSignal.dispatch(PropertyChange.createList(this, "scrollPosition", originalScrollPosition, scrollPosition, scrollDescriptor));
        }
    }

    public ScrollPosition getScrollPosition() {
        _readLock.lock();
        try {
            return _scrollPosition;
        } finally {
            _readLock.unlock();
        }
    }

    private boolean _isReady;
    private boolean _isPaywallShown;

    /**
     * Not locked and not persisted. Dispatches only when the value changes, and needs
     * postConstruct() to have created the signal.
     */
    public void setReady(boolean r) {
        List<PropertyChange<CollectionElement>> changes = null;
        if (r != _isReady) {
            changes = PropertyChange.createList(this, "isReady", _isReady, r);
            _isReady = r;
        }
        if (changes != null && !changes.isEmpty()) {
            _changedSignal.dispatch(changes);
        }
    }

    public boolean isReady() {
        return _isReady;
    }

    /**
     * Determine if the Paywall has been shown to this user
     *
     * @return True if shown
     */
    public boolean isPaywallShown() {
        return _isPaywallShown;
    }

    /**
     * The paywall has been shown to the user
     *
     * @param isShown True if shown
     */
    public void setPaywallShown(boolean isShown) {
        // Same rule as setReady(): not persisted, and a signal only on a real change.
        List<PropertyChange<CollectionElement>> changes = null;
        if (isShown != _isPaywallShown) {
            changes = PropertyChange.createList(this, "isPaywallShown", _isPaywallShown, isShown);
            _isPaywallShown = isShown;
        }
        if (changes != null && !changes.isEmpty()) {
            _changedSignal.dispatch(changes);
        }
    }


    /**
     * Versioned elements can never update. Unversioned ones defer to their reference.
     */
    public boolean canUpdate() {
        if (isVersioned() == false) {
            return getUnversionedReference().canUpdate();
        }
        return false;
    }

    /**
     * Creates the change signal, so the setters that dispatch must not run before this. For a new
     * unversioned element, the reference is built from the passed element, so
     * getUnversionedReference() skips the database.
     */
    @Override
    public void postConstruct() {
        // NOT HOLDING LOCK
        _hasPostConstructed = true;
        _changedSignal = _signalFactory.createSignal();
        if(_versionedContentElement!=null && !isVersioned()) {
            _unversionedContentElement = _entityFactory.getOrCreateUnversionedReference(_versionedContentElement.getEntityId(), _versionedContentElement);
        }
    }

    /**
     * Elements whose parent collection is a search collection are never written or deleted.
     */
    private boolean shouldPersist() {
        // Search Wrapper Collections are not persisted
        return _collection == null || !_collection.isSearch();
    }

    private final AtomicBoolean _persisted;
    protected final AtomicBoolean _unpersisted;

    /**
     * Writes only when the element is dirty and has not been unpersisted. The flag is set before
     * the write, so concurrent calls write once, and a failed write is not repeated until a setter
     * clears the flag. The read lock keeps setters out during the write.
     */
    public void persist() throws SQLException {
        // Search Wrapper Collections are not persisted
        if (shouldPersist()) {
            _readLock.lock();
            try {
                if (_persisted.getAndSet(true) == false && _unpersisted.get() == false) {
                    try {
                        synchronized (DATABASE_LOCK) {
                            getDao().createOrUpdate(this);
                        }
                    } catch (SQLException e) {
                        _persisted.set(false);
                        throw e;
                    }
                }
            } finally {
                _readLock.unlock();
            }
        }
    }

    /**
     * Deletes the row at most once. Afterwards persist() never writes again, even if a setter
     * marks the element dirty. The flag is set before the delete, so a failed delete is not
     * retried.
     */
    public void unpersist() throws SQLException {
        if (shouldPersist()) {
            _writeLock.lock();
            try {
                if (_unpersisted.getAndSet(true) == false) {
                    synchronized (DATABASE_LOCK) {
                        getDao().delete(this);
                    }
                    _persisted.set(true);
                }
            } finally {
                _writeLock.unlock();
            }
        }
    }


    private Card _card;

    @Override
    public Operation<?> getCurrentStateChangingOperation() {
        return _operationOwnerDelegate.getCurrentStateChangingOperation();

    }

    private final OperationOwnerDelegate _operationOwnerDelegate;

    @Override
    public void registerOperation(Operation<?> operation) {
        _writeLock.lock();
        try {
            _operationOwnerDelegate.registerOperation(operation);
        }
        finally {
            _writeLock.unlock();
        }
    }

    @Override
    public void operationComplete(Operation<?> operation) {
        _writeLock.lock();
        try {
            _operationOwnerDelegate.operationComplete(operation);
        }
        finally {
            _writeLock.unlock();
        }
    }

    @Override
    public boolean validateKey(ModificationKey k) {
        return _operationOwnerDelegate.validateKey(k);
    }

    private final AtomicBoolean _hasCreatedCard;
    private final AtomicBoolean _haveLoadedCurrentStateChangingOperation;

    /*
     * In some cases, we have sideloaded content elements
     * These are used instead of the stored content element.
     */
    private ContentElement<?> _sideloadedContentElement;

    /**
     * True only with no parent collection and no sideloaded element.
     */
    public boolean isTopLevelCollection() {
        return _collection == null && _sideloadedContentElement == null;
    }

}

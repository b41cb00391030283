/*
 * Holds the shared state of a content item: ORMLite-mapped columns, lazily split id parts, locks
 * and operation tracking. The no-argument constructor serves rows loaded from the database and
 * marks them as already persisted, while the descriptor constructor builds a new item whose id is
 * the type joined to the selfHref by "::::". postConstruct must run after injection, because it
 * creates the change signal that updateWith dispatches and may build the publication reference.
 * updateWith merges non-null descriptor values under the write lock and clears the persisted flag,
 * so the next persist writes the row through the DAO and lock a subclass supplies.
 */
package com.cynovia.sitibv.dpp.russianews.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.model.factory.EntityFactory;
import com.cynovia.sitibv.dpp.russianews.model.joins.UnversionedReference;
import com.cynovia.sitibv.dpp.russianews.model.vo.EntityDescriptor;
import com.cynovia.sitibv.dpp.russianews.operation.Operation;
import com.cynovia.sitibv.dpp.russianews.operation.OperationFactory;
import com.cynovia.sitibv.dpp.russianews.operation.OperationOwner;
import com.cynovia.sitibv.dpp.russianews.operation.OperationOwnerDelegate;
import com.cynovia.sitibv.dpp.russianews.operation.refresh.EntityRefreshOperation;
import com.cynovia.sitibv.dpp.russianews.persistence.Persistent;
import com.cynovia.sitibv.dpp.russianews.signal.PropertyChange;
import com.cynovia.sitibv.dpp.russianews.signal.Signal;
import com.cynovia.sitibv.dpp.russianews.signal.SignalFactory;
import com.cynovia.sitibv.dpp.russianews.utils.EntityDeliveryServiceParserException;
import com.cynovia.sitibv.dpp.russianews.utils.ModificationKey;
import com.cynovia.sitibv.dpp.russianews.utils.PrimitiveUtils;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;

/**
 * Base class for all content objects that come from the content delivery service (CDS).
 * Its id combines the type and the selfHref of the item.
 */
public class Entity<T extends Entity> implements OperationOwner, Persistent {

    /**
     * Primary key. For descriptor-built items it is getType() + "::::" + selfHref, so type
     * "Article" with selfHref "/a/1" gives "Article::::/a/1".
     */
    @DatabaseField(columnName = "id", id=true)
    protected String _id="";

    /**
     * Not stored as columns; splitId recovers both from _id the first time any of the id getters
     * is called.
     */
    protected String _type;
    protected String _selfHref;

    @DatabaseField(columnName = "isShell")
    private boolean _isShell = false; // Default is that item is valid

    /**
     * Stays null until postConstruct runs, so getChangedSignal and a dispatching updateWith need
     * postConstruct first.
     */
    protected SignalFactory.SignalImpl<List<PropertyChange<T>>> _changedSignal;

    /**
     * Getters and persist take the read lock and updateWith takes the write lock, so a persist
     * never writes a half-applied update.
     */
    protected final ReentrantReadWriteLock _lock = new ReentrantReadWriteLock();
    protected final Lock _readLock = _lock.readLock();
    protected final Lock _writeLock = _lock.writeLock();

    // whether postConstruct has already run
    protected boolean _hasPostConstructed = false;

    // used in persisting -- whether the current state of the item is already in the DB
    protected final AtomicBoolean _persisted = new AtomicBoolean(false);

    // used to signify item has not been persisted & should not be persisted.
    private final AtomicBoolean _unpersisted = new AtomicBoolean(false);

    /**
     * Shares the entityQueryIndex index with the published and modified columns.
     */
    @DatabaseField(columnName = "entityId", indexName = "entityQueryIndex")
    private String _entityId;

    /**
     * As an ORMLite foreign field, a loaded row fills only the reference's id; getPublication
     * replaces it with the full reference on first use.
     */
    @DatabaseField(columnName = "publicationId", foreign = true)
    private UnversionedReference<Publication> _publication;
    private AtomicBoolean _haveLoadedCurrentStateChangingOperation = new AtomicBoolean(false);
    /**
     * False for database-loaded items, so getPublication queries once; the descriptor constructor
     * sets it true, as the reference is then built in postConstruct instead.
     */
    private AtomicBoolean _haveLoadedPublication = new AtomicBoolean(false);

    @DatabaseField(columnName = "latestVersion")
    protected String _latestVersionHref;

    @DatabaseField(columnName = "name")
    private String _name;

    @DatabaseField(columnName = "version")
    private String _version;

    @DatabaseField(columnName = "published", indexName = "entityQueryIndex")
    private Date _published;

    @DatabaseField(columnName = "created")
    private Date _created;

    @DatabaseField(columnName = "modified", indexName = "entityQueryIndex")
    private Date _modified;

    private final OperationOwnerDelegate _operationOwnerDelegate = new OperationOwnerDelegate(null);

    /**
     * Serializes refresh calls so that two callers cannot each start a refresh operation.
     */
    protected final Object _refreshLock = new Object();

    /**
     * Final and fixed at construction; it also seeds _unpersisted so sideloaded items are never
     * written.
     */
    private final boolean _isSideloaded;

    /**
     * Not a column, so it stays null for database-loaded items and postConstruct relies on the
     * stored _publication for them.
     */
    private String _publicationId;

    /**
     * These four fields are filled by the injection adapter's injectMembers and are null before
     * injection.
     */
    @Inject
    OperationFactory _operationFactory;
    @Inject
    BackgroundExecutor _executor;
    @Inject
    SignalFactory _signalFactory;
    @Inject
    EntityFactory _entityFactory;

    /**
     * Used for ormlite construction
     */
    public Entity() {
        // Rows built by ORMLite already match the database, so persist skips them until updateWith
        // records a change.
        _persisted.set(true); // loaded from the db, so already persisted.
        _isSideloaded = false;
    }

    public Entity(EntityDescriptor desc) {
        // The descriptor supplies these values directly, so the lazy database loads are marked as
        // done.
        _haveLoadedCurrentStateChangingOperation.set(true);
        _haveLoadedPublication.set(true);

        // getType() runs while _id is still empty, so the type comes from however the class
        // resolves getType at this point.
        _id = getType() + "::::" + desc.selfHref;
        _entityId = desc.entityId;

        _publicationId = desc.publicationId;

        // browsePageLatestVersion takes precedence over latestVersion; with neither link the href
        // stays null.
        if (desc.links != null) {
            if (desc.links.containsKey("browsePageLatestVersion"))
                _latestVersionHref = desc.links.get("browsePageLatestVersion").href;
            else if (desc.links.containsKey("latestVersion"))
                _latestVersionHref = desc.links.get("latestVersion").href;
        }

        _name = desc.name;
        _version = desc.version;

        _published = desc.published;
        _created = desc.created;
        _isShell = PrimitiveUtils.safeAssign(desc.isShell);

        // default the published date when the descriptor has none
        if (_published == null)
            _published = new Date(0);

        // For shells the descriptor's modified date is ignored and replaced by epoch zero.
        if (_isShell) {
            // 0 is an invalid modification time
            _modified = new Date(0);
        }
        else
            _modified = desc.modified;

        _isSideloaded = desc.isSideloaded;
        // A sideloaded item is flagged as not to be persisted; persist checks this flag before
        // writing.
        _unpersisted.set(desc.isSideloaded);
    }

    /**
     * Trigger refresh of this item from CDS
     */
    public EntityRefreshOperation refresh() {
        synchronized (_refreshLock) {
            EntityRefreshOperation refreshOp;

            // An in-flight refresh is returned to the caller rather than started twice; any other
            // current operation, or none, leads to a new refresh started on the background
            // executor.
            Operation<?> currentOperation = getCurrentStateChangingOperation();
            if (currentOperation instanceof EntityRefreshOperation)
            {
                refreshOp = (EntityRefreshOperation) currentOperation;
            }
            else
            {
                refreshOp = _operationFactory.createEntityRefreshOperation(this);
                try {
                    refreshOp.start(_executor);
                } catch (Operation.DoubleStartException e) {
                    // The failure is only logged; the operation is still returned to the caller.
                    DpsLog.e(DpsLogCategory.OPERATIONS, e, "Unexpected DoubleStartException");
                }
            }

            return refreshOp;
        }
    }

    /**
     * Return a descriptor from JSON. The default implementation returns null.
     */
    public EntityDescriptor jsonToDescriptor(InputStream json) throws EntityDeliveryServiceParserException {
        // Subclasses override this to parse their own JSON format.
        return null;
    }

    /**
     * Update with information from a JSON descriptor.
     *
     * @return The list of changes that was made, or an empty list if not changes were made.
     */
    public List<PropertyChange<T>> updateWith(ModificationKey key, Object caller, EntityDescriptor desc, boolean suppressChangeSignal) {
        // The key check runs before the lock is taken, so a rejected caller never blocks readers.
        if (!validateKey(key))
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");

        // Locked outside the try block, so the finally clause only unlocks a lock that is held.
        _writeLock.lock();

        // Each field changes only when the descriptor value is non-null and differs, so a null
        // never clears a field. Example: name "A" and desc.name "B" add one change ("name", "A",
        // "B").
        List<PropertyChange<T>> changeList = new ArrayList<>();
        try {

            // This check prevents returning a description without EntityID, making sure item is valid and internal members aren't reset!
            if (desc.entityId != null && (_entityId == null || !_entityId.equals(desc.entityId))) {
                changeList.add(new PropertyChange<>((T) this, "entityId", _entityId, desc.entityId, caller));
                _entityId = desc.entityId;
            }
            if (desc.publicationId != null && (_publicationId == null || !_publicationId.equals(desc.publicationId))) {
                changeList.add(new PropertyChange<>((T) this, "publicationId", _publicationId, desc.publicationId, caller));
                _publicationId = desc.publicationId;
                // The publication reference is rebuilt following the same rules as postConstruct().
                if (this instanceof Publication) {
                    // Publications key the reference by their own entityId, which the block above
                    // may have just updated; shared resources use the raw publicationId and all
                    // others prefix "urn:".
                    _publication = _entityFactory.getOrCreateUnversionedReference(_entityId, (Publication) this);
                } else if (this instanceof SharedResource) {
                    _publication = _entityFactory.getOrCreateUnversionedReference(_publicationId, null);
                } else {
                    _publication = _entityFactory.getOrCreateUnversionedReference("urn:" + _publicationId, null);
                }
            }
            // Unlike the constructor, only the latestVersion link is consulted here, not
            // browsePageLatestVersion.
            if (desc.links != null && desc.links.get("latestVersion") != null) {
                String newUri = desc.links.get("latestVersion").href;
                if (!newUri.equals(_latestVersionHref)) {
                    changeList.add(new PropertyChange<>((T) this, "latestVersion", _latestVersionHref, newUri, caller));
                    _latestVersionHref = newUri;
                }
            }
            if (desc.name != null && !desc.name.equals(_name)) {
                changeList.add(new PropertyChange<>((T) this, "name", _name, desc.name, caller));
                _name = desc.name;
            }
            if (desc.version != null && !desc.version.equals(_version)) {
                changeList.add(new PropertyChange<>((T) this, "version", _version, desc.version, caller));
                _version = desc.version;
            }
            if (desc.published != null && !desc.published.equals(_published)) {
                changeList.add(new PropertyChange<>((T) this, "published", _published, desc.published, caller));
                _published = desc.published;
            }
            if (desc.created != null && !desc.created.equals(_created)) {
                changeList.add(new PropertyChange<>((T) this, "created", _created, desc.created, caller));
                _created = desc.created;
            }
            if (desc.modified != null && !desc.modified.equals(_modified)) {
                changeList.add(new PropertyChange<>((T) this, "modified", _modified, desc.modified, caller));
                _modified = desc.modified;
            }
            // Compares the descriptor's Boolean with the boxed current flag, so a change is
            // recorded only on a real difference.
            if (desc.isShell != null && !desc.isShell.equals(_isShell)) {
                changeList.add(new PropertyChange<>((T) this, "isShell", _isShell, desc.isShell, caller));
                _isShell = desc.isShell;
            }

            if (!changeList.isEmpty()) {
                // Clearing the flag makes the next persist call write the new state.
                _persisted.set(false); // no longer in db.
            }

        } finally {
            // Listeners are notified after the write lock is released; because this runs in
            // finally, changes recorded before an exception are still dispatched.
            _writeLock.unlock();
            if (!changeList.isEmpty() && !suppressChangeSignal)
                _changedSignal.dispatch(changeList);
        }

        return changeList;
    }

    public String getId() {
        splitId();
        return _id;
    }

    public String getType() {
        splitId();
        return _type;
    }

    public String getSelfHref() {
        splitId();
        return _selfHref;
    }

    /**
     * Synchronizes on the id string and fills the parts only once, when _selfHref is unset and the
     * separator is present. Example: "Article::::/a/1" yields type "Article" and selfHref "/a/1";
     * only the first two parts of the split are kept.
     */
    protected void splitId() {
        synchronized (_id) {
            if (_selfHref == null && _id.contains("::::")) {
                String[] idParts = _id.split("::::");
                _type = idParts[0];
                _selfHref = idParts[1];
            }
        }
    }

    public String getEntityId() {
        _readLock.lock();
        try {
            return _entityId;
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * Get the uri string for the latest version of the content
     */
    public String getLatestVersionHref() {
        _readLock.lock();
        try {
            return _latestVersionHref;
        } finally {
            _readLock.unlock();
        }
    }

    public String getName() {
        _readLock.lock();
        try {
            return _name;
        } finally {
            _readLock.unlock();
        }
    }

    public String getVersion() {
        _readLock.lock();
        try {
            return _version;
        } finally {
            _readLock.unlock();
        }
    }

    public Date getPublished() {
        _readLock.lock();
        try {
            return _published;
        } finally {
            _readLock.unlock();
        }
    }

    public Date getCreated() {
        _readLock.lock();
        try {
            return _created;
        } finally {
            _readLock.unlock();
        }
    }

    public Date getModified() {
        _readLock.lock();
        try {
            return _modified;
        } finally {
            _readLock.unlock();
        }
    }

    public Boolean isShell() {
        _readLock.lock();
        try {
            return _isShell;
        } finally {
            _readLock.unlock();
        }
    }

    public boolean isSideloaded() {
        _readLock.lock();
        try {
            return _isSideloaded;
        } finally {
            _readLock.unlock();
        }
    }

    public UnversionedReference<Publication> getPublication() {
        synchronized (_haveLoadedPublication) {
            // getAndSet lets only the first caller query; if that query fails, the flag stays set
            // and the loaded-id reference is kept without a retry.
            if (!_haveLoadedPublication.getAndSet(true)) {
                try {
                    // Database access for references is serialized on the shared
                    // UnversionedReference lock.
                    synchronized (UnversionedReference.DATABASE_LOCK) {
                        _publication = UnversionedReference.getDao().queryForId(_publication.getEntityId());
                    }
                } catch (SQLException e) {
                    DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to load Unversioned Publication reference from Database");
                }
            }
        }
        _readLock.lock();
        try {
            return _publication;
        } finally {
            _readLock.unlock();
        }
    }

    public Signal<List<PropertyChange<T>>> getChangedSignal() {
        return _changedSignal;
    }

    @Override
    public void postConstruct() {
        _hasPostConstructed = true;
        // The signal is created here, not in a constructor, because the factory is injected only
        // after construction.
        _changedSignal = _signalFactory.createSignal();

        // A reference already loaded from the database is kept; otherwise it is built with the
        // same keying rules as updateWith, and nothing is built for non-publications without a
        // publicationId.
        if (_publication == null) {
            if (this instanceof Publication) {
                _publication = _entityFactory.getOrCreateUnversionedReference(getEntityId(), (Publication) this);
            } else {
                if (_publicationId != null) {
                    if (this instanceof SharedResource) {
                        _publication = _entityFactory.getOrCreateUnversionedReference(_publicationId, null);
                    } else {
                        _publication = _entityFactory.getOrCreateUnversionedReference("urn:" + _publicationId, null);
                    }
                }
            }
        }
    }

    @Override
    public boolean shouldPostConstruct() {
        // Guards against running postConstruct a second time, which would replace the signal and
        // drop its listeners.
        return !_hasPostConstructed;
    }


    public void persist() throws SQLException {
        _readLock.lock();
        try {
            // getAndSet marks the item as stored before the write happens. If createOrUpdate
            // throws, the flag is cleared again so that a later call retries the write.
            // Unpersisted (sideloaded) items are never written, but the flag is still set.
            if (!_persisted.getAndSet(true) && !_unpersisted.get()) {
                // The lock and DAO come from subclass overrides; the base versions return null.
                synchronized (getDatabaseLock()) {
                    try {
                        getInternalDao().createOrUpdate((T)this);
                    } catch (SQLException e) {
                        _persisted.set(false);
                        throw e;
                    }
                }
                DpsLog.d(DpsLogCategory.DATABASE, "%s %s@%s persisted.", getClass().getSimpleName(), _id, Integer.toHexString(hashCode()));
            }
        } finally {
            _readLock.unlock();
        }
    }

    public void backgroundPersist() {
        // Runs persist on the injected executor; a failed write is logged instead of reaching the
        // caller, and the cleared flag allows a later retry.
        _executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    persist();
                } catch (SQLException e) {
                    DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to persist content [%s]", this);
                }
            }
        });
    }

    /**
     * Subclasses that persist must return their own DAO here.
     */
    protected Dao<T, String> getInternalDao() throws SQLException {
        return null;
    }

    protected Object getDatabaseLock() {
        return null;
    }

    public static Entity<?> queryForId(String id, String type) throws SQLException {
        // Content elements are looked up first; only when that finds nothing is the type matched
        // against the three tables below.
        Entity<?> content = ContentElement.queryById(id, type);

        if (content != null)
            return content;

        switch (type) {
            case "Publication":
                content = (Entity) Publication.getDao().queryForId(id);
                break;
            case "Layout":
                content = (Entity) Layout.getDao().queryForId(id);
                break;
            case "CardTemplate":
                content = (Entity) CardTemplate.getDao().queryForId(id);
                break;
            // Unknown types give null rather than an exception.
            default:
                content = null;
        }

        return content;
    }

    public Map<String, Operation<?>> getCurrentOperations() {
        // Operation tracking and key checks are all handed to the delegate, which owns that state.
        return _operationOwnerDelegate.getCurrentOperations();
    }

    @Override
    public Operation<?> getCurrentStateChangingOperation() {
        return _operationOwnerDelegate.getCurrentStateChangingOperation();
    }

    @Override
    public void registerOperation(Operation<?> operation) {
        _operationOwnerDelegate.registerOperation(operation);
    }

    @Override
    public void operationComplete(Operation<?> operation) {
        _operationOwnerDelegate.operationComplete(operation);
    }

    @Override
    public boolean validateKey(ModificationKey key) {
        return _operationOwnerDelegate.validateKey(key);
    }


    @Override
    public String toString() {
        // Example: a shell with id "Article::::/a/1" prints the class name, then ":Article::::/a/1
        // [shell]".
        String ret = getClass().getName() + ":" + getId();
        if (isShell())
            ret += " [shell]";
        return ret;
    }


    /**
     * Return true if this object is considered similar to the descriptor. The default
     * implementation delegates to isSame().
     */
    public boolean isSimilar(EntityDescriptor desc) {
        return isSame(desc);
    }

    /**
     * Return true if this object is the same as the descriptor, i.e. if the id of this object
     * equals its type combined with the selfHref of the descriptor.
     */
    public boolean isSame(EntityDescriptor desc) {
        // Rebuilds the descriptor's id with this item's type, so the descriptor's selfHref must
        // match in full, e.g. "Article::::/a/1" against selfHref "/a/1".
        return getId().equals(getType() + "::::" + desc.selfHref);
    }
}

/*
 * Holds the locally stored state of one shared resource as an ORMLite row: a random storage id,
 * root and temp directories, the manifest href, the last access time and a set of download-state
 * bit flags. Getters take the read lock and setters the write lock of one per-instance
 * ReentrantReadWriteLock; each setter first demands a valid ModificationKey and, for stored
 * values, clears _persisted only on a real change. The manifest descriptor lives only in memory
 * and its changes go out through the change signal. The getOrCreate methods reuse the current
 * state-changing operation when it already has the wanted type, otherwise asking the operation
 * factory for a new one.
 */
package com.cynovia.sitibv.dpp.russianews.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.model.vo.EntityDescriptor;
import com.cynovia.sitibv.dpp.russianews.model.vo.ManifestJsonDescriptor;
import com.cynovia.sitibv.dpp.russianews.model.vo.SharedResourceDescriptor;
import com.cynovia.sitibv.dpp.russianews.operation.FileListDownloadOperation;
import com.cynovia.sitibv.dpp.russianews.operation.Operation;
import com.cynovia.sitibv.dpp.russianews.operation.article.SharedResourceDownloadOperation;
import com.cynovia.sitibv.dpp.russianews.operation.article.SharedResourceJsonDownloadOperation;
import com.cynovia.sitibv.dpp.russianews.operation.article.SharedResourceJsonParseOperation;
import com.cynovia.sitibv.dpp.russianews.persistence.ModelObjectCache;
import com.cynovia.sitibv.dpp.russianews.persistence.PersistenceManager;
import com.cynovia.sitibv.dpp.russianews.persistence.Persistent;
import com.cynovia.sitibv.dpp.russianews.signal.PropertyChange;
import com.cynovia.sitibv.dpp.russianews.signal.SignalFactory;
import com.cynovia.sitibv.dpp.russianews.utils.EntityDeliveryServiceParserException;
import com.cynovia.sitibv.dpp.russianews.utils.ModificationKey;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;

@DatabaseTable
public class SharedResource extends Entity<SharedResource> implements Purgeable, Persistent {

    /**
     * Creates the DAO on first use and caches it in the static _dao for every later call;
     * _persistenceManager must already be injected, or this throws a NullPointerException.
     */
    public static Dao<SharedResource, String> getDao() throws SQLException {
        if (_dao == null) {
            _dao = _persistenceManager.createDao(SharedResource.class, "SharedResource");
        }
        return _dao;
    }

    /**
     * Leaves all fields at their defaults; the injection adapter's get uses it, and ORMLite needs
     * such a constructor for rows it loads, filling the column fields afterwards.
     */
    SharedResource() {
    }

    public SharedResource(SharedResourceDescriptor sharedResourceDescriptor) {
        super(sharedResourceDescriptor);
        // One random UUID names both directories, e.g. id abc gives <external files>/abc as root
        // and <cache>/abc as temp root.
        _localStorageId = UUID.randomUUID().toString();
        File storageRoot = MainApplication.getAppContext().getExternalFilesDir(null);
        _root = new File(storageRoot, _localStorageId);
        storageRoot = MainApplication.getAppContext().getExternalCacheDir();
        if (storageRoot == null) {
            DpsLog.w(DpsLogCategory.DATABASE, "getExternalCacheDir returns null");
            storageRoot = MainApplication.getAppContext().getCacheDir();
        }
        _tempRoot = new File(storageRoot, _localStorageId);

        _manifestJsonHref = sharedResourceDescriptor.selfHref;
    }

    @Override
    public void postConstruct() {
        super.postConstruct();
        // Registers this instance in the DAO's object cache under its id; the cast assumes that
        // cache is a ModelObjectCache, and an SQLException is only logged, leaving the object out
        // of the cache.
        try {
            ((ModelObjectCache) getInternalDao().getObjectCache()).silentPut(SharedResource.class, getId(), this);
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to add an SharedResource to the ModelObjectCache");
        }
    }

    @Override
    public String getType() {
        return "SharedResource";
    }

    @Override
    public EntityDescriptor jsonToDescriptor(InputStream jsonStream) throws EntityDeliveryServiceParserException {
        // nothing to implement
        return null;
    }

    @Override
    protected Dao<SharedResource, String> getInternalDao() throws SQLException {
        return getDao();
    }

    /**
     * Returns the one static lock object shared by every SharedResource, not a per-instance one.
     */
    @Override
    protected Object getDatabaseLock() {
        return DATABASE_LOCK;
    }

    @Override
    public long getLastAccessedTime() {
        this._readLock.lock();
        try {
            return this._lastAccessedTime;
        } finally {
            this._readLock.unlock();
        }
    }

    @Override
    public void setLastAccessedTime(ModificationKey key, long lastAccessedTime) {
        if (!validateKey(key)) {
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        }

        this._writeLock.lock();
        try {
            // Writing the same time again leaves _persisted as it was.
            if (this._lastAccessedTime != lastAccessedTime) {
                this._lastAccessedTime = lastAccessedTime;
                this._persisted.set(false);
            }
        } finally {
            this._writeLock.unlock();
        }
    }

    @Override
    public String getLocalStorageId() {
        this._readLock.lock();
        try {
            return this._localStorageId;
        } finally {
            this._readLock.unlock();
        }
    }

    public void setManifestJson(ModificationKey key, Object caller, ManifestJsonDescriptor manifestJson) {
        if (!validateKey(key)) {
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        }

        // Changes are collected under the lock and dispatched after it is released, so listeners
        // run without this write lock held.
        List<PropertyChange<SharedResource>> changes = new ArrayList<PropertyChange<SharedResource>>();

        _writeLock.lock();
        try {
            // Compares by reference: a distinct but equal descriptor still counts as a change. The
            // field is not a database column, so unlike the other setters this one never clears
            // _persisted.
            if (manifestJson != _manifestJson) {
                changes.add(new PropertyChange<SharedResource>(this, "manifestJson", this._manifestJson, manifestJson, caller));
                _manifestJson = manifestJson;
            }
        } finally {
            _writeLock.unlock();
        }

        if (!changes.isEmpty()) {
            _changedSignal.dispatch(changes);
        }
    }

    public ManifestJsonDescriptor getManifestJson() {
        _readLock.lock();
        try {
            return _manifestJson;
        } finally {
            _readLock.unlock();
        }
    }

    public String getManifestJsonHref() {
        _readLock.lock();
        try {
            return _manifestJsonHref;
        } finally {
            _readLock.unlock();
        }
    }

    public File getRoot() {
        _readLock.lock();
        try {
            return this._root;
        } finally {
            _readLock.unlock();
        }
    }

    public File getTempRoot() {
        _readLock.lock();
        try {
            return this._tempRoot;
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * Installed means only that the JSON_RESOURCES bit is set, whatever the other bits are.
     */
    public boolean isInstalled() {
        _readLock.lock();
        try {
            return (_downloadFlags & DownloadPart.JSON_RESOURCES.mask) != 0;
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * Returns true only when every listed part holds. With flags 0x3 (DOWNLOAD_INITIATED and
     * JSON), isDownloaded(JSON) is true, isDownloaded(JSON, JSON_RESOURCES) is false and
     * isDownloaded(NOTHING) is false.
     */
    public boolean isDownloaded(DownloadPart... parts) {
        //sync the read of the flags
        this._readLock.lock();
        try {
            // This check sits inside the try so the finally still releases the read lock when it
            // throws.
            if (parts.length == 0) {
                throw new IllegalArgumentException("Must specify at least one part");
            }
            for (DownloadPart part : parts) {
                switch (part) {
                    // NOTHING has mask 0, so it is tested by whole-value equality rather than a
                    // bit test.
                    case NOTHING:
                        if (_downloadFlags != 0) {
                            return false;
                        }
                        break;
                    case DOWNLOAD_INITIATED:
                    case JSON:
                    case JSON_RESOURCES:
                    case PURGE_IN_PROGRESS:
                        if ((_downloadFlags & part.mask) == 0) {
                            return false;
                        }
                        break;
                    // Unreachable with the five current constants; a newly added constant throws
                    // here until handled.
                    default:
                        throw new IllegalArgumentException("Unhandled download part: " + part);
                }
            }
            return true;
        } finally {
            this._readLock.unlock();
        }
    }

    /**
     * Applies the parts in order, so later parts can override earlier ones: setDownloaded(key,
     * JSON, DOWNLOAD_INITIATED) ends at 0x1. An empty parts list changes nothing and does not
     * throw.
     */
    public void setDownloaded(ModificationKey key, DownloadPart... parts) {
        if (!validateKey(key)) {
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        }

        //Need to sync the update of compound updates by not allowing any reads until we have set the whole thing
        this._writeLock.lock();
        try {
            final int preUpdate = _downloadFlags;
            for (DownloadPart part : parts) {
                switch (part) {
                    // These three replace the whole flag set rather than adding a bit.
                    case NOTHING:
                    case DOWNLOAD_INITIATED:
                    case PURGE_IN_PROGRESS:
                        _downloadFlags = part.mask;
                        break;
                    case JSON:
                    case JSON_RESOURCES:
                        // Adding a JSON bit while a purge is in progress first wipes all flags:
                        // 0x8 then JSON gives 0x2, not 0xA.
                        if ((_downloadFlags & DownloadPart.PURGE_IN_PROGRESS.mask) > 0) {
                            _downloadFlags = DownloadPart.NOTHING.mask;
                        }
                        _downloadFlags |= part.mask;
                        break;
                    default:
                        throw new IllegalArgumentException("Unhandled install part: " + part);
                }
            }
            // Compares only the net result: from 0x2, setting PURGE_IN_PROGRESS then JSON goes
            // 0x8, 0x0, 0x2 and leaves _persisted as it was.
            if (preUpdate != _downloadFlags) {
                _persisted.set(false);
            }
        } finally {
            this._writeLock.unlock();
        }
    }

    /**
     * The type check and creation happen under one monitor. A reused operation keeps whatever it
     * was made with; the collection and article given here go only into a new one.
     */
    public SharedResourceJsonDownloadOperation getOrCreateSharedResourceJsonDownloadOperation(Collection parentCollection, Article parentArticle) throws IOException {
        Operation operation;
        synchronized (_stateChangingOperationLock) {
            operation = getCurrentStateChangingOperation();
            if (!(operation instanceof SharedResourceJsonDownloadOperation)) {
                operation = _operationFactory.createSharedResourceJsonDownloadOperation(parentCollection, parentArticle, this);
            }
        }
        return (SharedResourceJsonDownloadOperation) operation;
    }

    public SharedResourceJsonParseOperation getOrCreateSharedResourceJsonParseOperation() {
        Operation operation;
        synchronized (_stateChangingOperationLock) {
            operation = getCurrentStateChangingOperation();
            if (!(operation instanceof SharedResourceJsonParseOperation)) {
                operation = _operationFactory.createSharedResourceJsonParseOperation(this);
            }
        }
        return (SharedResourceJsonParseOperation) operation;
    }

    /**
     * When an existing download operation is reused, the given progressListener is not passed to
     * it.
     */
    public SharedResourceDownloadOperation getOrCreateSharedResourceDownloadOperation(FileListDownloadOperation.DownloadTaskProgressListener progressListener) throws IOException {
        Operation operation;
        synchronized (_stateChangingOperationLock) {
            operation = getCurrentStateChangingOperation();
            if (!(operation instanceof SharedResourceDownloadOperation)) {
                operation = _operationFactory.createSharedResourceDownloadOperation(this, progressListener);
            }
        }
        return (SharedResourceDownloadOperation) operation;
    }

    @DatabaseField(columnName = "lastAccessedTime")
    protected long _lastAccessedTime;
    @DatabaseField(columnName = "tempRoot", dataType = DataType.SERIALIZABLE)
    protected File _tempRoot = null;
    @DatabaseField(columnName = "localRoot", dataType = DataType.SERIALIZABLE)
    protected File _root = null;
    /**
     * Bit set of DownloadPart masks, starting at NOTHING, i.e. 0.
     */
    @DatabaseField(columnName = "downloadFlags")
    protected int _downloadFlags = DownloadPart.NOTHING.mask;
    /**
     * Readers share the read lock while a writer gets exclusive access; every getter and setter
     * here uses it, while the operation methods use their own monitor instead.
     */
    protected final ReentrantReadWriteLock _lock = new ReentrantReadWriteLock();
    protected final Lock _readLock = _lock.readLock();
    protected final Lock _writeLock = _lock.writeLock();

    private final Object _stateChangingOperationLock = new Object();
    /**
     * Not a database column, so an instance loaded from the database starts with null here.
     */
    private ManifestJsonDescriptor _manifestJson = null;

    /**
     * Built from the static _signalFactory during field initialization, so static injection must
     * have run before any instance is constructed.
     */
    private final SignalFactory.SignalImpl<List<PropertyChange<SharedResource>>> _changedSignal = _signalFactory.createSignal();

    @DatabaseField(columnName = "localStorageId")
    protected String _localStorageId;

    @DatabaseField(columnName = "manifestJsonHref")
    protected String _manifestJsonHref;


    /**
     * Each nonzero mask is a single bit, so parts combine with OR; NOTHING is 0.
     */
    public enum DownloadPart {
        NOTHING(0x0000),
        DOWNLOAD_INITIATED(0x0001),
        JSON(0x0002),
        JSON_RESOURCES(0x0004),
        PURGE_IN_PROGRESS(0x0008);


        public final int mask;

        private DownloadPart(int mask) {
            this.mask = mask;
        }

    }

    @Override
    public String toString() {
        return "[SharedResource " + getId() + " -- " + this.hashCode() + "]";
    }


    @Inject
    static PersistenceManager _persistenceManager;
    @Inject
    static SignalFactory _signalFactory;


    /**
     * Shared by every instance; null until the first getDao call.
     */
    static Dao<SharedResource, String> _dao = null;
    public static final Object DATABASE_LOCK = new Object();
}

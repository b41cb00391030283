/*
 * Database row joining one Article to one SharedResource, stored through ORMLite. The row also
 * records two folder paths under the app's external files directory: one named after the last
 * segment of the resource's delivery URL, and one named by the shared resource's local storage id.
 * After construction and injection, postConstruct fills in any missing paths and creates the
 * change signal. persist then writes the row at most once. The getters for the foreign Article and
 * SharedResource re-query each one from its own DAO on first use. Operation tracking is handed to
 * an OperationOwnerDelegate.
 */
package com.cynovia.sitibv.dpp.russianews.model.joins;

import android.net.Uri;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.configuration.SettingsService;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.model.Article;
import com.cynovia.sitibv.dpp.russianews.model.SharedResource;
import com.cynovia.sitibv.dpp.russianews.model.vo.Resource;
import com.cynovia.sitibv.dpp.russianews.operation.Operation;
import com.cynovia.sitibv.dpp.russianews.operation.OperationOwner;
import com.cynovia.sitibv.dpp.russianews.operation.OperationOwnerDelegate;
import com.cynovia.sitibv.dpp.russianews.persistence.PersistenceManager;
import com.cynovia.sitibv.dpp.russianews.persistence.Persistent;
import com.cynovia.sitibv.dpp.russianews.signal.PropertyChange;
import com.cynovia.sitibv.dpp.russianews.signal.SignalFactory;
import com.cynovia.sitibv.dpp.russianews.utils.ModificationKey;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;

@DatabaseTable
public class ArticleSharedResource implements OperationOwner, Persistent {

    /**
     * Monitor held around this class's DAO writes; the foreign getters lock the Article and
     * SharedResource monitors instead.
     */
    public static final Object DATABASE_LOCK = new Object();

    @DatabaseField(generatedId = true)
    private int _id;

    @DatabaseField(columnName = "symbolicLinkFrom", dataType = DataType.SERIALIZABLE)
    private File _symbolicLinkFrom = null;

    @DatabaseField(columnName = "symbolicLinkTo", dataType = DataType.SERIALIZABLE)
    private File _symbolicLinkTo = null;

    /**
     * Not stored in the database, so loaded rows also start false; shouldPostConstruct is true
     * only until postConstruct runs.
     */
    private boolean _hasPostConstructed = false;

    // Transience.

    private Resource _resource = null;

    // DatabaseField fields.

    @DatabaseField(columnName = "article", index = true, uniqueCombo = true, foreign = true)
    private Article _article;

    /**
     * Together with the article column this forms a unique pair, so the database rejects a second
     * row linking the same article and shared resource.
     */
    @DatabaseField(columnName = "sharedResource", uniqueCombo = true, foreign = true)
    private SharedResource _sharedResource;

    // Utilities.

    public static Dao<ArticleSharedResource, Integer> getDao() throws SQLException {
        // Created on first call; needs the static PersistenceManager already injected.
        if (_dao == null) {
            _dao = _persistenceManager.createDao(ArticleSharedResource.class, Integer.class);
        }
        return _dao;
    }

    static Dao<ArticleSharedResource, Integer> _dao = null;

    // Local Fields.

    private final ReentrantReadWriteLock _lock = new ReentrantReadWriteLock();
    private final Lock _readLock = _lock.readLock();
    private final Lock _writeLock = _lock.writeLock();    

    /**
     * Receives all OperationOwner calls below.
     */
    private final OperationOwnerDelegate _operationOwnerDelegate = new OperationOwnerDelegate(null);

    /**
     * persist writes only while _persisted is false and _unpersisted is false.
     */
    private final AtomicBoolean _persisted = new AtomicBoolean(false);
    private final AtomicBoolean _unpersisted = new AtomicBoolean(false);
    /**
     * Each guard makes its getter query the database at most once per instance.
     */
    private final AtomicBoolean _hasLoadedArticle = new AtomicBoolean(false);
    private final AtomicBoolean _hasLoadedSharedResource = new AtomicBoolean(false);

    // Injected fields.

    @Inject
    SignalFactory _signalFactory;

    /**
     * Null until postConstruct creates it.
     */
    private SignalFactory.SignalImpl<List<PropertyChange<ArticleSharedResource>>> _changedSignal;

    @Inject
    BackgroundExecutor _executor;

    @Inject
    SettingsService _settingsService;

    @Inject
    static PersistenceManager _persistenceManager;

    // Construction.

    ArticleSharedResource() {
        // Instances built through this constructor count as already stored, so persist() never
        // writes them again.
        _persisted.set(true);
    }

    public ArticleSharedResource(Article article, Resource resource, SharedResource sharedResource) {
        _article = article;
        _resource = resource;
        _sharedResource = sharedResource;
    }    

    // PostConstruction.

    @Override
    public boolean shouldPostConstruct() {
        return !_hasPostConstructed;
    }

    // Properties.

    public Article getArticle() {
        // Locking on the flag makes concurrent first callers wait for the query. getAndSet marks
        // the load done even when the query fails, so a failure is not retried and the partly
        // filled Article stays.
        synchronized (_hasLoadedArticle) {
            if (!_hasLoadedArticle.getAndSet(true)) {
                if( _article != null ) {
                    synchronized (Article.DATABASE_LOCK) {
                        try {
                            // The foreign field holds only the id until this query replaces it; if
                            // no row has that id, queryForId returns null and _article becomes
                            // null.
                            _article = Article.getDao().queryForId(_article.getId());
                        } catch (SQLException e) {
                            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to load Article from Database");
                        }
                    }
                }
            }
        }
        _readLock.lock();
        try { return _article; } finally { _readLock.unlock(); }
    }

    public SharedResource getSharedResource() {
        synchronized (_hasLoadedSharedResource) {
            // Same once-only load as getArticle, using the SharedResource DAO and lock.
            if (!_hasLoadedSharedResource.getAndSet(true)) {
                if( _sharedResource != null ) {
                    synchronized (SharedResource.DATABASE_LOCK) {
                        try {
                            _sharedResource = SharedResource.getDao().queryForId(_sharedResource.getId());
                        } catch (SQLException e) {
                            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to load SharedResource from Database");
                        }
                    }
                }
            }
        }
        _readLock.lock();
        try { return _sharedResource; } finally { _readLock.unlock(); }
    }

    public File getSymbolicLinkFrom() {
        _readLock.lock();
        try { return _symbolicLinkFrom; } finally { _readLock.unlock(); }
    }

    public File getSymbolicLinkTo() {
        _readLock.lock();
        try { return _symbolicLinkTo; } finally { _readLock.unlock(); }
    }    

    @Override
    public void postConstruct() {
        _hasPostConstructed = true;

        // The from-path needs the transient _resource, so a row loaded from the database keeps its
        // stored path. createSymbolicLinkFrom returns null on an IOException, leaving the path
        // null.
        if (_symbolicLinkFrom == null && _resource != null) {
            _symbolicLinkFrom = createSymbolicLinkFrom(_resource);
        }

        if (_symbolicLinkTo == null) {
            // _sharedResource must be non-null here, since createSymbolicLinkTo calls a method on
            // it.
            _symbolicLinkTo = createSymbolicLinkTo(_sharedResource);
        }

        // _signalFactory must already be injected when postConstruct runs.
        _changedSignal = _signalFactory.createSignal();
    }

    // Persistence.

    public void persist() throws SQLException {
        _readLock.lock();
        try {
            // _persisted is set before the write and put back when createOrUpdate throws, so a
            // later call retries.
            if (!_persisted.getAndSet(true) && !_unpersisted.get()) {
                try {
                    synchronized (DATABASE_LOCK) {
                        // ORMLite inserts the row when no row has this id, and updates it
                        // otherwise.
                        getDao().createOrUpdate(this);
                    }
                } catch (SQLException e) {
                    _persisted.set(false);
                    throw e;
                }
            }
        } finally { _readLock.unlock(); }
    }

    // Operations.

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

    // Utilities.

    private File createSymbolicLinkFrom(Resource resource) {

        File symbolicLinkFrom = null;

        Uri hrefUri;
        try {
            // The resource href becomes a full delivery URL; its last path segment names the
            // folder. For example, a path ending in a/b/fonts gives <external files dir>/fonts.
            hrefUri = Uri.parse(_settingsService.createDeliveryUrl(resource.href));
        } catch (IOException ioe) {
            DpsLog.e(DpsLogCategory.DATABASE, ioe, "Failed to create delivery URL for resource");
            return symbolicLinkFrom;
        }

        String symbolicFolderName = hrefUri.getLastPathSegment();
        File parentDirectory = MainApplication.getAppContext().getExternalFilesDir(null);

        symbolicLinkFrom = new File(parentDirectory, symbolicFolderName);
        return symbolicLinkFrom;
    }

    private File createSymbolicLinkTo(SharedResource sharedResource) {

        // Placed under the same parent directory as the from-path, in a folder named by the local
        // storage id.
        String sharedResourceFolderName = sharedResource.getLocalStorageId();
        File parentDirectory = MainApplication.getAppContext().getExternalFilesDir(null);

        return new File(parentDirectory, sharedResourceFolderName);
    }

}

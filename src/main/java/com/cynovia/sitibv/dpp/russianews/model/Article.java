/*
 * Models a downloadable article as an ORMLite row: its metadata, links, download progress kept as
 * a bit mask, local directories and a set of viewed pages. An Article comes either from an
 * ArticleDescriptor or from the ORM's no-argument constructor, and in both cases postConstruct
 * must follow injection; it registers the object in the model cache and restores the viewed-pages
 * BitSet from a Base64 column that persist writes back. Reads take the inherited read lock and
 * writes take the write lock. Most setters require a valid ModificationKey, and several dispatch
 * their PropertyChange lists on the changed signal after the lock is released.
 */
package com.cynovia.sitibv.dpp.russianews.model;

import android.util.Base64;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.articlemodel.Dimension;
import com.cynovia.sitibv.dpp.russianews.articlemodel.LayoutType;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.model.enums.AccessState;
import com.cynovia.sitibv.dpp.russianews.model.joins.ArticleSharedResource;
import com.cynovia.sitibv.dpp.russianews.model.vo.ArticleDescriptor;
import com.cynovia.sitibv.dpp.russianews.model.vo.ArticleManifestDescriptor;
import com.cynovia.sitibv.dpp.russianews.model.vo.EntityDescriptor;
import com.cynovia.sitibv.dpp.russianews.model.vo.LinkDescriptor;
import com.cynovia.sitibv.dpp.russianews.model.vo.ManifestJsonDescriptor;
import com.cynovia.sitibv.dpp.russianews.operation.Operation;
import com.cynovia.sitibv.dpp.russianews.operation.article.RefreshProductIdsOperation;
import com.cynovia.sitibv.dpp.russianews.persistence.ModelObjectCache;
import com.cynovia.sitibv.dpp.russianews.persistence.PersistenceManager;
import com.cynovia.sitibv.dpp.russianews.signal.ChangeSignalMessage;
import com.cynovia.sitibv.dpp.russianews.signal.PropertyChange;
import com.cynovia.sitibv.dpp.russianews.signal.Signal;
import com.cynovia.sitibv.dpp.russianews.signal.SignalFactory;
import com.cynovia.sitibv.dpp.russianews.utils.EntityDeliveryServiceParser;
import com.cynovia.sitibv.dpp.russianews.utils.EntityDeliveryServiceParserException;
import com.cynovia.sitibv.dpp.russianews.utils.FileUtils;
import com.cynovia.sitibv.dpp.russianews.utils.ModificationKey;
import com.cynovia.sitibv.dpp.russianews.utils.PrimitiveUtils;
import com.cynovia.sitibv.dpp.russianews.utils.Version;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.inject.Inject;

@SuppressWarnings("UnusedDeclaration")
@DatabaseTable
public class Article extends ContentElement<Article> implements Purgeable {
    /**
     * Shared by every Article and created on first use by getDao.
     */
    static Dao<Article,String> _dao = null;
    /**
     * Returned from getDatabaseLock as the monitor for work on the Article table.
     */
    public final static Object DATABASE_LOCK = new Object();
    /**
     * Static, so it is filled by the static injection rather than per instance; getDao needs it to
     * be non-null.
     */
    @Inject static PersistenceManager _persistenceManager;

    public static Dao<Article, String> getDao() throws SQLException {
        // The DAO is built once for the table named "Article" and then reused.
        if (_dao == null) _dao = _persistenceManager.createDao(Article.class, "Article");
        return _dao;
    }

    /**
     * Each part is one bit of _downloadFlags, and NOTHING is zero. For example, a finished
     * manifest plus article XML gives 0x02 | 0x04 = 0x06.
     */
    public enum DownloadPart {
        NOTHING                     (0x00),
        DOWNLOAD_INITIATED          (0x01),
        MANIFEST_XML                (0x02),
        ARTICLE_AND_OVERLAYS_XML    (0x04),
        PRE_DOWNLOADED_ASSETS       (0x08),
        PURGE_IN_PROGRESS           (0x10),
        SHARED_RESOURCE_OBJECTS     (0x20);

        public final int mask;
        private DownloadPart(int mask) { this.mask = mask; }
    }

    /**
     * Filled by the inject adapter after construction; postConstruct reads _signalFactory, so
     * injection has to happen first.
     */
    @Inject EntityDeliveryServiceParser _entityParser;
    @Inject FileUtils _fileUtils;
    @Inject SignalFactory _signalFactory;

    @DatabaseField(columnName = "downloadSize") protected long _downloadSize = -1L;
    @DatabaseField(columnName = "lastAccessedTime") protected long _lastAccessedTime;
    @DatabaseField(columnName = "hideFromBrowsePage") private boolean _hideFromBrowsePage = false;
    @DatabaseField(columnName = "pages") private int _pages = -1;
    @DatabaseField(columnName = "smoothScrolling") private boolean _isSmoothscrolling = false;
    @DatabaseField(columnName = "dimensions", dataType = DataType.SERIALIZABLE) private Dimension _dimensions = null;
    @DatabaseField(columnName = "formatVersion", dataType = DataType.SERIALIZABLE) private Version _formatVersion = null;
    @DatabaseField(columnName = "tempRoot", dataType = DataType.SERIALIZABLE) protected File _tempRoot = null;
    @DatabaseField(columnName = "localRoot", dataType = DataType.SERIALIZABLE) protected File _root = null;
    /**
     * Holds the Base64 text of the serialized _pagesViewed BitSet. An empty string means no set
     * was ever stored.
     */
    @DatabaseField(columnName = "collectionData", dataType = DataType.LONG_STRING) private String _collectionData = "";
    @DatabaseField(columnName = "contentHref") protected String _contentHref = null;
    @DatabaseField(columnName = "manifestHref") protected String _manifestHref = null;
    @DatabaseField(columnName = "productIdsHref") protected String _productIdsHref = null;
    /**
     * Starts at 0, which means no part is downloaded.
     */
    @DatabaseField(columnName = "downloadFlags") protected int _downloadFlags = Article.DownloadPart.NOTHING.mask;
    @DatabaseField(columnName = "isTrustedContent") protected boolean _isTrustedContent = false;
    @DatabaseField(columnName = "isFitToScreen") protected boolean _isFitToScreen = true;

    /**
     * This has no database column, so an Article loaded by the ORM always starts with false here,
     * whatever its descriptor once held.
     */
    protected boolean _isLegacyFolioFormat = false;
    /**
     * The tiles and shared resources are kept only in memory; shared resources are read lazily
     * from their own table by getArticleSharedResources.
     */
    private final List<Tile> _tiles = new ArrayList<Tile>();
    private final List<ArticleSharedResource> _sharedResources = new ArrayList<ArticleSharedResource>();
    /**
     * Not a column either, so isParsed is false again after a reload until setParsed or updateWith
     * sets it.
     */
    private boolean _isParsed = false;
    private ArticleManifestDescriptor _manifest = null;
    private ManifestJsonDescriptor _manifestJson = null;
    private LayoutType _layoutPolicy = null;
    /**
     * Stays null until postConstruct decodes or creates it.
     */
    private BitSet _pagesViewed = null;
    /**
     * A one-shot value: getAndResetNamedAnchor hands it out once and then clears it.
     */
    private final AtomicReference<String> _namedAnchor = new AtomicReference<String>(null);
    /**
     * Each flag records that its lazy step has already run, and each flag object is also the
     * monitor that guards that step.
     */
    private final AtomicBoolean _haveLoadedRoot = new AtomicBoolean(false),
    _haveLoadedTempRoot = new AtomicBoolean(false),
    _haveLoadedSharedResources = new AtomicBoolean(false);
    private final AtomicBoolean _isServedFromPhoneGap = new AtomicBoolean(false);
    /**
     * Serializes refreshProductIds so that two concurrent callers cannot each start a separate
     * operation.
     */
    private final Object _refreshProductIdsLock = new Object();

    @DatabaseField(columnName = "localStorageId") protected String _localStorageId;
    @DatabaseField(columnName = "accessState") protected AccessState _accessState;
    @DatabaseField(columnName = "migrated") protected boolean _isMigrated;
    @DatabaseField(columnName = "articleText") protected String _articleText;
    @DatabaseField(columnName = "adType") protected String _adType;
    @DatabaseField(columnName = "adCategory") protected String _adCategory;

    /**
     * Created in postConstruct, so it is null on any Article that has not been through
     * postConstruct.
     */
    private SignalFactory.SignalImpl<ChangeSignalMessage<String>> _namedAnchorChangedSignal;

    /**
     * The ORM fills the columns through this constructor, so injection and postConstruct are still
     * needed afterwards.
     */
    Article() { // required by ORM
    }

    public Article(ArticleDescriptor descriptor) {
        super(descriptor);
        // A fresh UUID is the directory name that getRoot and getTempRoot use for this article's
        // files.
        _localStorageId = UUID.randomUUID().toString();
        _pages = PrimitiveUtils.safeAssign(descriptor.pages);
        if (isSideloaded()) {
            // Sideloaded articles are treated as fully downloaded and free
            for(DownloadPart part: DownloadPart.values()) {
                // OR-ing every mask sets all bits: 0x01 | 0x02 | 0x04 | 0x08 | 0x10 | 0x20 = 0x3F.
                _downloadFlags |= part.mask;
            }
            _accessState = AccessState.FREE;
        }
        if(descriptor.tiles != null) {
            // The descriptor's tiles are copied into this article's own list rather than shared.
            _tiles.clear();
            _tiles.addAll(descriptor.tiles);
        }
        _layoutPolicy = descriptor.layoutPolicy;
        _isSmoothscrolling = PrimitiveUtils.safeAssign(descriptor.isSmoothscrolling);
        _hideFromBrowsePage = PrimitiveUtils.safeAssign(descriptor.hideFromBrowsePage);
        _dimensions = descriptor.dimensions;
        _formatVersion = descriptor.formatVersion;
        _isLegacyFolioFormat = PrimitiveUtils.safeAssign(descriptor.isLegacyFolioFormat);
        _root = descriptor.root;
        _accessState = AccessState.parse(descriptor.accessState);
        _isMigrated = PrimitiveUtils.safeAssign(descriptor.isMigrated);
        _articleText = descriptor.articleText;
        _adType = descriptor.adType;
        _adCategory = descriptor.adCategory;
        _isParsed = PrimitiveUtils.safeAssign(descriptor.isParsed);
        _isTrustedContent = PrimitiveUtils.safeAssign(descriptor.isTrustedContent);
        // Passes true as the fallback, which matches the field's initial value.
        _isFitToScreen = PrimitiveUtils.safeAssign(descriptor.isFitToScreen, true);
        // The flag is changed only when the descriptor carries a value; otherwise it stays false.
        if(descriptor.isServedFromPhoneGap != null) _isServedFromPhoneGap.set(descriptor.isServedFromPhoneGap);

        // Only the "contentUrl", "articleFolio" and "productIds" links are read. A missing key
        // leaves that href null.
        if (descriptor.links != null) {
            Map<String, LinkDescriptor> links = descriptor.links;
            if (links.containsKey("contentUrl")) {
                _contentHref = links.get("contentUrl").href;
            }
            if (links.containsKey("articleFolio")) {
                _manifestHref = links.get("articleFolio").href;
            }
            if (links.containsKey("productIds")) {
                _productIdsHref = links.get("productIds").href;
            }
        }
    }

    @Override
    public void postConstruct() {
        super.postConstruct();
        // The named-anchor signal exists only from here on, so setNamedAnchor must not be called
        // before postConstruct.
        _namedAnchorChangedSignal = _signalFactory.createSignal();
        try { //-- add the article to the ObjectCache
            ((ModelObjectCache)getInternalDao().getObjectCache()).silentPut(Article.class, this.getId(), this);
        } catch (SQLException sqlException) {
            DpsLog.e(DpsLogCategory.DATABASE, sqlException, "Failed to add an Article to the ModelObjectCache");
        }
        if (_collectionData.length() > 0) {
            ObjectInputStream objectInputStream = null;
            try {
                // Flag 0 is Base64.DEFAULT, the same flag that persist uses to encode.
                byte[] bytes = Base64.decode(_collectionData, 0);
                objectInputStream = new ObjectInputStream(new ByteArrayInputStream(bytes));
                try {
                    _pagesViewed = (BitSet) objectInputStream.readObject();
                } catch (Exception exception) {
                    _pagesViewed = new BitSet(); //-- fall back to an empty set if the stored value can't be read
                }
            } catch (StreamCorruptedException exception) {
                // A bad stream header is only logged, and _pagesViewed stays null in that case.
                DpsLog.w(DpsLogCategory.DATABASE, exception, "Article's collectionData field seem to be getting corrupted");
            } catch (IOException exception) {
                DpsLog.wtf(DpsLogCategory.DATABASE, exception, "Article's collectionData field could not be read");
            } finally {
                try {
                    if (objectInputStream != null) {
                        objectInputStream.close();
                    }
                } catch (IOException exception) {
                    DpsLog.wtf(DpsLogCategory.DATABASE, exception, "Article's collectionData ObjectInputStream could not be closed");
                }
            }
        } else {
            // With no stored data the viewed-pages set starts empty.
            _pagesViewed = new BitSet();
        }
    }

    /*********** ContentElement Pattern Overrides ***********/
    @Override
    public String getType() {
        return "Article";
    }

    @Override
    public EntityDescriptor jsonToDescriptor(InputStream jsonStream) throws EntityDeliveryServiceParserException {
        return _entityParser.parseArticle(jsonStream);
    }

    /**
     * Returns true only when every listed part has its bit set; the first missing bit returns
     * false. For example, with flags 0x06, asking for MANIFEST_XML and ARTICLE_AND_OVERLAYS_XML
     * gives true, while PRE_DOWNLOADED_ASSETS gives 0x06 & 0x08 = 0 and so false.
     */
    public boolean isDownloaded(DownloadPart... parts) {
        _readLock.lock();
        try {
            if (parts.length == 0)
                throw new IllegalArgumentException("Must specify at least one part");
            for (DownloadPart part : parts) {
                switch (part) {
                    case NOTHING:
                            // NOTHING returns true at once when no bit is set, without looking at
                            // any later parts.
                            if (_downloadFlags == 0) {
                                return true;
                            }
                        break;
                    case DOWNLOAD_INITIATED:
                    case MANIFEST_XML:
                    case SHARED_RESOURCE_OBJECTS:
                    case ARTICLE_AND_OVERLAYS_XML:
                    case PRE_DOWNLOADED_ASSETS:
                    case PURGE_IN_PROGRESS:
                        // If any file required is missing, declare article not downloaded
                        if((_downloadFlags & part.mask) == 0) {
                            return false;
                        }
                        break;
                    default:
                        throw new IllegalArgumentException("Unhandled download part: " + part);
                }
            }
        } finally {
            _readLock.unlock();
        }
        return true;
    }

    /**
     * Applies the parts in order. NOTHING, DOWNLOAD_INITIATED and PURGE_IN_PROGRESS replace the
     * whole mask, while the four content parts add their bit. Only a real change in the mask marks
     * the object unpersisted, and no change signal is sent.
     */
    public void setDownloaded(ModificationKey modificationKey, final Object caller, DownloadPart... parts) {
        if(!validateKey(modificationKey))
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        _writeLock.lock();
        try {
            int preUpdate = _downloadFlags;
            for(DownloadPart part : parts) {
                switch(part) {
                    case NOTHING:
                    case DOWNLOAD_INITIATED:
                    case PURGE_IN_PROGRESS:
                        // Replacing the mask drops any bits set earlier, including bits set by
                        // earlier parts in this same call.
                        _downloadFlags = part.mask;
                        break;
                    case MANIFEST_XML:
                    case SHARED_RESOURCE_OBJECTS:
                    case ARTICLE_AND_OVERLAYS_XML:
                    case PRE_DOWNLOADED_ASSETS:
                        // Content arriving while a purge is marked first clears the mask. For
                        // example, 0x10 plus MANIFEST_XML gives 0x02, not 0x12; 0x03 plus
                        // PRE_DOWNLOADED_ASSETS gives 0x0B.
                        if((_downloadFlags & Article.DownloadPart.PURGE_IN_PROGRESS.mask) > 0) {
                            _downloadFlags = Article.DownloadPart.NOTHING.mask;
                        }
                        _downloadFlags |= part.mask;
                        break;
                    default:
                        throw new IllegalArgumentException("Unhandled install part: " + part);
                }
            }
            if(preUpdate != _downloadFlags) {
                _persisted.set(false);
            }
        } finally {
            _writeLock.unlock();
        }
    }

    /**
     * The pre-downloaded assets bit is the minimum for an installed article. When
     * checkSharedResources is true, the shared-resource bit must also be set and every linked
     * shared resource must report itself installed. The first call may query the database through
     * getArticleSharedResources.
     */
    public boolean isInstalled(boolean checkSharedResources) {
        _readLock.lock();
        try {
            if((_downloadFlags & DownloadPart.PRE_DOWNLOADED_ASSETS.mask) == 0) return false;
            if(checkSharedResources) {
                if((_downloadFlags & DownloadPart.SHARED_RESOURCE_OBJECTS.mask) == 0) {
                    // If we're suposed to check shared resources, make sure this flag is set
                    return false;
                }
                for(ArticleSharedResource articleSharedResource : getArticleSharedResources()) {
                    if(!articleSharedResource.getSharedResource().isInstalled())
                        return false;
                }
            }
            return true;
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * The temp root is worked out once. A stored value is kept; otherwise it is a folder named by
     * the local storage id inside the external cache dir, or inside the internal cache dir when
     * the external one is null. A newly computed path marks the object unpersisted so that the
     * path gets saved.
     */
    public File getTempRoot() {
        // It is meaningless to talk about there being no temp root for an article
        // even if it isn't downloaded, for the sake of predicting where temp files go during
        // processing we will simply assume a relative directory.
        _readLock.lock();
        try {
            // The flag's monitor, not the read lock, keeps two threads from computing the path at
            // the same time.
            synchronized(_haveLoadedTempRoot) {
                if(!_haveLoadedTempRoot.getAndSet(true)) {
                    if(_tempRoot == null) {
                        File internalCacheDir = MainApplication.getAppContext().getExternalCacheDir();
                        if(internalCacheDir == null) {
                            DpsLog.w(DpsLogCategory.DATABASE, "getExternalCacheDir returns null");
                            internalCacheDir = MainApplication.getAppContext().getCacheDir();
                        }
                        _tempRoot = new File( internalCacheDir, getLocalStorageId() );
                        _persisted.set(false);
                    }
                }
                return _tempRoot;
            }
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * Like getTempRoot, but the default folder sits under the app's external files dir, and there
     * is no fallback when that dir is unavailable.
     */
    public File getRoot() {
        // It is meaningless to talk about there being no root for an article
        // even if it isn't downloaded, for the sake of predicting where files go during
        // processing we will simply assume a relative directory.
        _readLock.lock();
        try {
            synchronized(_haveLoadedRoot) {
                if(!_haveLoadedRoot.getAndSet(true)) {
                    if(_root == null) {
                        File externalPersistentDir = MainApplication.getAppContext().getExternalFilesDir(null);
                        _root = new File( externalPersistentDir, getLocalStorageId() );
                        _persisted.set(false);
                    }
                }
                return _root;
            }
        } finally {
            _readLock.unlock();
        }
    }

    public String getContentHref() {
        _readLock.lock();
        try {
            return _contentHref;
        } finally {
            _readLock.unlock();
        }
    }

    public String getManifestHref() {
        _readLock.lock();
        try {
            return _manifestHref;
        } finally {
            _readLock.unlock();
        }
    }

    public String getProductIdsHref() {
        _readLock.lock();
        try {
            return _productIdsHref;
        } finally {
            _readLock.unlock();
        }
    }

    public boolean isLegacyFolioFormat() {
        _readLock.lock();
        try {
            return _isLegacyFolioFormat;
        } finally {
            _readLock.unlock();
        }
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

    public String getArticleText() {
        _readLock.lock();
        try {
            return _articleText;
        } finally {
            _readLock.unlock();
        }
    }

    public String getAdType() {
        _readLock.lock();
        try {
            return _adType;
        } finally {
            _readLock.unlock();
        }
    }

    public String getAdCategory() {
        _readLock.lock();
        try {
            return _adCategory;
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * Merges a descriptor into this article under the write lock. The base class is called with
     * its signal suppressed, so every change goes out in one dispatch at the end. A field changes
     * only when the descriptor value is non-null and differs, except tiles, which are replaced and
     * reported whenever they are present.
     */
    @Override
    public List<PropertyChange<Article>> updateWith(ModificationKey modificationKey, Object caller, EntityDescriptor entityDescriptor, boolean surpressChangeSignal) {
        if(!(entityDescriptor instanceof ArticleDescriptor))
            throw new IllegalArgumentException("You must provide an ArticleDescriptor to update an Article");

        ArticleDescriptor descriptor = (ArticleDescriptor) entityDescriptor;
        _writeLock.lock();
        List<PropertyChange<Article>> changeList = new ArrayList<PropertyChange<Article>>();
        try {
            changeList.addAll(super.updateWith(modificationKey, caller, entityDescriptor, true));
            // Derived values are captured before any field changes, so that getCalculatedChanges
            // can compare them with the values afterwards.
            Queue<Object> calculatedOldValues = getCalculatedPropertyValues();
            AccessState newAccessState = AccessState.parse(descriptor.accessState);
            // The null check comes first, so a descriptor without an access state never resets the
            // current one.
            if (descriptor.accessState != null && _accessState != newAccessState) {
                changeList.add(new PropertyChange<Article>(this, "accessState", _accessState, newAccessState, caller));
                _accessState = newAccessState;
            }
            if (descriptor.hideFromBrowsePage != null && _hideFromBrowsePage != descriptor.hideFromBrowsePage) {
                changeList.add(new PropertyChange<Article>(this, "hideFromBrowsePage", _hideFromBrowsePage, descriptor.hideFromBrowsePage, caller));
                _hideFromBrowsePage = descriptor.hideFromBrowsePage;
            }
            if (descriptor.pages != null && _pages != descriptor.pages) {
                changeList.add(new PropertyChange<Article>(this, "pages", _pages, descriptor.pages, caller));
                _pages = descriptor.pages;
            }
            if (descriptor.tiles != null) {
                // A copy of the old tiles is needed because the list is cleared in place just
                // below.
                changeList.add(new PropertyChange<Article>(this, "tiles", new ArrayList<Tile>(_tiles), descriptor.tiles, caller));
                _tiles.clear();
                _tiles.addAll(descriptor.tiles);
            }
            // A null current value counts as a change to any non-null new value.
            if (descriptor.layoutPolicy != null && (_layoutPolicy == null || !_layoutPolicy.equals(descriptor.layoutPolicy))) {
                changeList.add(new PropertyChange<Article>(this, "layoutPolicy", _layoutPolicy, descriptor.layoutPolicy, caller));
                _layoutPolicy = descriptor.layoutPolicy;
            }
            if (descriptor.isSmoothscrolling != null && _isSmoothscrolling != descriptor.isSmoothscrolling) {
                changeList.add(new PropertyChange<Article>(this, "smoothScrolling", _isSmoothscrolling, descriptor.isSmoothscrolling, caller));
                _isSmoothscrolling = descriptor.isSmoothscrolling;
            }
            if (descriptor.dimensions != null && (_dimensions == null || !_dimensions.equals(descriptor.dimensions))) {
                changeList.add(new PropertyChange<Article>(this, "dimensions", _dimensions, descriptor.dimensions, caller));
                _dimensions = descriptor.dimensions;
            }
            if (descriptor.formatVersion != null && (_formatVersion == null || !_formatVersion.equals(descriptor.formatVersion))) {
                changeList.add(new PropertyChange<Article>(this, "formatVersion", _formatVersion, descriptor.formatVersion, caller));
                _formatVersion = descriptor.formatVersion;
            }
            if (descriptor.isParsed != null && _isParsed != descriptor.isParsed) {
                changeList.add(new PropertyChange<Article>(this, "isParsed", _isParsed, descriptor.isParsed, caller));
                _isParsed = descriptor.isParsed;
            }
            if (descriptor.links != null) {
                Map<String, LinkDescriptor> links = descriptor.links;
                String newHref;
                if (links.containsKey("contentUrl")) {
                    newHref = descriptor.links.get("contentUrl").href;
                    // A current href of null counts as different from the new href, so the new one
                    // is recorded.
                    if (!newHref.equals(_contentHref)) {
                        changeList.add(new PropertyChange<Article>(this, "contentHref", _contentHref, newHref, caller));
                        _contentHref = newHref;
                    }
                }
                if (links.containsKey("articleFolio")) {
                    newHref = links.get("articleFolio").href;
                    if (!newHref.equals(_manifestHref)) {
                        changeList.add(new PropertyChange<Article>(this, "manifestHref", _manifestHref, newHref, caller));
                        _manifestHref = newHref;
                    }
                }
                if (links.containsKey("productIds")) {
                    newHref = links.get("productIds").href;
                    if (!newHref.equals(_productIdsHref)) {
                        changeList.add(new PropertyChange<Article>(this, "productIdsHref", _productIdsHref, newHref, caller));
                        _productIdsHref = newHref;
                    }
                }
            }
            if (descriptor.isMigrated != null && _isMigrated != descriptor.isMigrated) {
                changeList.add(new PropertyChange<Article>(this, "migrated", _isMigrated, descriptor.isMigrated, caller));
                _isMigrated = descriptor.isMigrated;
            }
            if (descriptor.isTrustedContent != null && _isTrustedContent != descriptor.isTrustedContent) {
                changeList.add(new PropertyChange<Article>(this, "isTrustedContent", _isTrustedContent, descriptor.isTrustedContent, caller));
                _isTrustedContent = PrimitiveUtils.safeAssign(descriptor.isTrustedContent);
            }
            if (descriptor.isFitToScreen != null && _isFitToScreen != descriptor.isFitToScreen) {
                changeList.add(new PropertyChange<Article>(this, "isFitToScreen", _isFitToScreen, descriptor.isFitToScreen, caller));
                _isFitToScreen = PrimitiveUtils.safeAssign(descriptor.isFitToScreen);
            }
            // Derived changes are added last, after the direct field changes.
            changeList.addAll(getCalculatedChanges(calculatedOldValues, caller));
            if(!changeList.isEmpty()) _persisted.set(false);
        } finally {
            _writeLock.unlock();
            // The dispatch runs after unlocking, so listeners can read this article. Because it
            // sits in finally, changes collected before an exception are still dispatched unless
            // suppressed.
            if(!changeList.isEmpty() && !surpressChangeSignal) {
                _changedSignal.dispatch(changeList);
            }
        }
        return changeList;
    }

    /**
     * Snapshots derived values in a fixed order; getCalculatedChanges must remove them in that
     * same order.
     */
    protected Queue<Object> getCalculatedPropertyValues() {
        Queue<Object> calculatedValues = new LinkedList<Object>();
        calculatedValues.add(isParsed());
        return calculatedValues;
    }

    /**
     * Removes each snapshot value in order and compares it with the current value, adding a change
     * when they differ. For example, a queued false while isParsed() now returns true gives an
     * isParsed change from false to true. An empty queue throws.
     */
    protected List<PropertyChange<Article>> getCalculatedChanges(Queue<Object> oldValues, Object caller) {
        List<PropertyChange<Article>> changes = new ArrayList<PropertyChange<Article>>();
        if(oldValues.peek() == null) throw new IllegalArgumentException("The provided oldValues appears to be malformed");
        Object nextValue;

        nextValue = oldValues.remove();
        if (((Boolean)nextValue).booleanValue() != isParsed()) changes.add(new PropertyChange<Article>(this, "isParsed", nextValue, isParsed(), caller));

        return changes;
    }

    public boolean hideFromBrowsePage() {
        _readLock.lock();
        try {
            return _hideFromBrowsePage;
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * Returns the internal list itself, so callers see later replacements made by updateWith.
     */
    public List<Tile> getTiles() {
        _readLock.lock();
        try {
            return _tiles;
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * Compares by reference, so even an equal but different descriptor object is recorded as a
     * change. This does not mark the object unpersisted, because the manifest has no column.
     */
    public void setManifest(ModificationKey modificationKey, Object caller, ArticleManifestDescriptor descriptor) {
        if(!validateKey(modificationKey))
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        List<PropertyChange<Article>> changes = new ArrayList<PropertyChange<Article>>();
        _writeLock.lock();
        try {
            if (descriptor != _manifest) {
                changes.add(new PropertyChange<Article>(this, "manifest", _manifest, descriptor, caller));
                _manifest = descriptor;
            }
        } finally {
            _writeLock.unlock();
        }
        // Dispatched only after the write lock is released.
        if (!changes.isEmpty()) _changedSignal.dispatch(changes);
    }

    public ArticleManifestDescriptor getManifest() {
        _readLock.lock();
        try {
            return _manifest;
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * CAUTION: this value is not persisted.
     */
    public void setManifestJson(ManifestJsonDescriptor manifestJson) {
        _writeLock.lock();
        try {
            _manifestJson = manifestJson;
        } finally {
            _writeLock.unlock();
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

    /**
     * Replaces the in-memory list and sets the loaded flag, so the lazy database query in
     * getArticleSharedResources never runs afterwards.
     */
    public void setArticleSharedResources(ModificationKey modificationKey, List<ArticleSharedResource> sharedResources) {
        if(!validateKey(modificationKey))
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        _writeLock.lock();
        try {
            _sharedResources.clear();
            _sharedResources.addAll(sharedResources);
            _haveLoadedSharedResources.set(true);
        } finally {
            _writeLock.unlock();
        }
    }

    /**
     * The first call loads the rows whose "article" column is this article, while holding the
     * shared-resource table's lock. If that query fails, the error is logged and the flag stays
     * set, so the query is not tried again. The internal list itself is returned.
     */
    public List<ArticleSharedResource> getArticleSharedResources() {
        synchronized (_haveLoadedSharedResources) {
            if(!_haveLoadedSharedResources.getAndSet(true)) {
                // Lazily load this article's shared resources from the database
                try {
                    synchronized (ArticleSharedResource.DATABASE_LOCK) {
                        _sharedResources.addAll(
                            ArticleSharedResource.getDao().queryBuilder().where().eq("article", Article.this).query()
                        );
                    }
                } catch (SQLException e) {
                    DpsLog.e(DpsLogCategory.DATABASE,e, "Failed to load SharedResources from Database");
                }
            }
        }
        _readLock.lock();
        try {
            return _sharedResources;
        } finally {
            _readLock.unlock();
        }
    }

    public LayoutType getLayoutPolicy() {
        _readLock.lock();
        try {
            return _layoutPolicy;
        } finally {
            _readLock.unlock();
        }
    }

    public boolean isSmoothscrolling() {
        _readLock.lock();
        try {
            return _isSmoothscrolling;
        } finally {
            _readLock.unlock();
        }
    }

    public boolean isFitToScreen() {
        _readLock.lock();
        try {
            return _isFitToScreen;
        } finally {
            _readLock.unlock();
        }
    }

    public boolean isMigrated() {
        _readLock.lock();
        try {
            return _isMigrated;
        } finally {
            _readLock.unlock();
        }
    }

    public boolean isTrusted() {
        _readLock.lock();
        try {
            return _isTrustedContent;
        } finally {
            _readLock.unlock();
        }
    }

    public boolean isServedFromPhoneGap() {
        _readLock.lock();
        try {
            return _isServedFromPhoneGap.get();
        } finally {
            _readLock.unlock();
        }
    }

    public Dimension getDimensions() {
        _readLock.lock();
        try {
            return _dimensions;
        } finally {
            _readLock.unlock();
        }
    }

    public boolean isParsed() {
        _readLock.lock();
        try {
            return _isParsed;
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * Clearing the parsed state also drops the manifest. For example, going from true to false
     * with a manifest present dispatches two changes, isParsed and then manifest.
     */
    public void setParsed(ModificationKey modificationKey, Object caller, boolean parsed) {
        if(!validateKey(modificationKey))
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        List<PropertyChange<Article>> changes = new ArrayList<PropertyChange<Article>>();
        _writeLock.lock();
        try {
            if (_isParsed != parsed) {
                changes.add(new PropertyChange<Article>(this, "isParsed", _isParsed, parsed, caller));
                _isParsed = parsed;
            }
            if (!_isParsed && _manifest != null) {
                changes.add(new PropertyChange<Article>(this, "manifest", _manifest, null, caller));
                _manifest = null;
            }
        } finally {
            _writeLock.unlock();
        }
        if (!changes.isEmpty()) _changedSignal.dispatch(changes);
    }

    public Signal<ChangeSignalMessage<String>> getNamedAnchorChangedSignal() {
        return _namedAnchorChangedSignal;
    }


    public AccessState getAccessState() {
        _readLock.lock();
        try {
            return _accessState;
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * Delegates to the entitlement service held by the base class.
     */
    public boolean canPreview() {
        return _entitlementService.canPreview(this);
    }

    /**
     * Re-encodes the viewed-pages set into _collectionData before the base class writes the
     * columns, so the stored text matches the set in memory. If serializing fails, that is logged
     * and the previous text is saved.
     */
    @Override
    public void persist() throws SQLException {
        _readLock.lock();
        try {
            try {
                ByteArrayOutputStream bao = new ByteArrayOutputStream();
                ObjectOutputStream oos = new ObjectOutputStream(bao);
                oos.writeObject(_pagesViewed);
                oos.close();
                _collectionData = Base64.encodeToString(bao.toByteArray(), 0);
                bao.close();
            } catch (IOException exception) {
                DpsLog.wtf(DpsLogCategory.DATABASE, exception, "There was a problem serializing the Article collections");
            }
            super.persist();
        } finally {
            _readLock.unlock();
        }
    }

    @Override
    public String toString() {
           return "[Article " + getId() + " -- " + hashCode() + "]";
    }

    /**
     * Works without a lock and dispatches every time, even when the anchor is unchanged.
     */
    public void setNamedAnchor(String namedAnchor) {
        String old = _namedAnchor.getAndSet(namedAnchor);
        _namedAnchorChangedSignal.dispatch(new ChangeSignalMessage<String>(old, namedAnchor, this));
    }

    /**
     * Clears the anchor as it returns it, so each anchor is handed out only once.
     */
    public String getAndResetNamedAnchor() {
        return _namedAnchor.getAndSet(null);
    }

    /**
     * Reuses the current state-changing operation when it is already a product-id refresh;
     * otherwise it creates one and starts it on the executor. For any other kind of running
     * operation, a new refresh is still started.
     */
    public RefreshProductIdsOperation refreshProductIds() {
        synchronized (_refreshProductIdsLock) {
            Operation existingOperation = getCurrentStateChangingOperation();

            if (existingOperation instanceof RefreshProductIdsOperation) {
                return (RefreshProductIdsOperation)existingOperation;
            } else {
                RefreshProductIdsOperation operation = _operationFactory.createRefreshProductIdsOperation(this);

                try {
                    operation.start(_executor);
                } catch (Operation.DoubleStartException exception) {
                    DpsLog.e(DpsLogCategory.OPERATIONS, exception, "Unexpected DoubleStartException");
                }

                return operation;
            }
        }
    }

    /**
     * Marks the object unpersisted only when the time actually changes.
     */
    @Override
    public void setLastAccessedTime(ModificationKey modificationKey, long time) {
        if(!validateKey(modificationKey))
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        _writeLock.lock();
        try {
            if(_lastAccessedTime != time) {
                _lastAccessedTime = time;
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


    @Override
    protected Dao<Article, String> getInternalDao() throws SQLException {
        return getDao();
    }
    @Override
    protected Object getDatabaseLock() {
        return DATABASE_LOCK;
    }
}

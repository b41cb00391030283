/*
 * Maps a publication to an ORMLite table and keeps it in step with PublicationDescriptor values
 * parsed from the delivery service. The descriptor constructor copies the title, flags and link
 * hrefs and picks a top level content descriptor. postConstruct then registers the object in the
 * DAO's object cache and creates and persists the matching collection element. updateWith compares
 * a newer descriptor with the fields under the inherited write lock, returns one PropertyChange
 * per changed property and clears the persisted flag, while the getters read under the read lock.
 * The static DAO is built lazily through the statically injected PersistenceManager.
 */
package com.cynovia.sitibv.dpp.russianews.model;

import com.google.common.base.Objects;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.model.factory.EntityFactory;
import com.cynovia.sitibv.dpp.russianews.model.joins.CollectionElement;
import com.cynovia.sitibv.dpp.russianews.model.vo.CollectionDescriptor;
import com.cynovia.sitibv.dpp.russianews.model.vo.ContentDescriptor;
import com.cynovia.sitibv.dpp.russianews.model.vo.EntityDescriptor;
import com.cynovia.sitibv.dpp.russianews.model.vo.LinkDescriptor;
import com.cynovia.sitibv.dpp.russianews.model.vo.PublicationDescriptor;
import com.cynovia.sitibv.dpp.russianews.persistence.ModelObjectCache;
import com.cynovia.sitibv.dpp.russianews.persistence.PersistenceManager;
import com.cynovia.sitibv.dpp.russianews.signal.PropertyChange;
import com.cynovia.sitibv.dpp.russianews.utils.EntityDeliveryServiceParser;
import com.cynovia.sitibv.dpp.russianews.utils.EntityDeliveryServiceParserException;
import com.cynovia.sitibv.dpp.russianews.utils.ModificationKey;
import com.cynovia.sitibv.dpp.russianews.utils.PrimitiveUtils;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

@DatabaseTable
public class Publication extends Entity<Publication> {
    
    /**
     * Shared by every Publication and null until getDao first runs, which needs
     * _persistenceManager to have been statically injected already.
     */
    static Dao<Publication, String> _dao = null;
    /**
     * Returned by getDatabaseLock, so all Publication instances share this one monitor.
     */
    public static final Object DATABASE_LOCK = new Object();
    
    /**
     * Creates the DAO for table "Publication" on the first call and returns the same one
     * afterwards; if createDao throws, _dao stays null and the next call tries again.
     */
    public static Dao<Publication, String> getDao() throws SQLException {
        if (_dao == null) {
            _dao = _persistenceManager.createDao(Publication.class, "Publication");
        }
        return _dao;
    }

    /**
     * Static because getDao is static, so it is filled by the static injection and not per
     * instance.
     */
    @Inject static PersistenceManager _persistenceManager;
    /**
     * These two are set by members injection, not by the descriptor constructor: postConstruct and
     * updateWith need _entityFactory, and jsonToDescriptor needs _entityParser.
     */
    @Inject        EntityFactory      _entityFactory;
    @Inject        EntityDeliveryServiceParser _entityParser;
    
    /**
     * Taken from the links map under the keys "getEntity" and "search", and null when the key is
     * absent.
     */
    @DatabaseField(columnName = "getEntityHref") private String _getEntityHref = null;
    @DatabaseField(columnName = "searchHref") private String _searchHref = null;
    
    /**
     * Stored as a foreign key, so a row read from the database holds an element with only its id
     * set until getTopLevelContent reloads it.
     */
    @DatabaseField(columnName = "topLevelContent", foreign = true)
    private CollectionElement _topLevelContent;

    /**
     * False for objects made by the no-arg constructor, so their first getTopLevelContent fetches
     * the full element; the descriptor constructor sets it true because that element is built
     * fresh in postConstruct.
     */
    private AtomicBoolean _hasLoadedTopLevelContent = new AtomicBoolean(false);

    /**
     * Descriptor of the top level content, taken from the descriptor this publication was constructed with
     */
    private ContentDescriptor   _topLevelContentDescriptor = null;
    @DatabaseField(columnName = "title") private String _title;
    @DatabaseField(columnName = "isSocialSharingEnabled") private boolean _isSocialSharingEnabled;
    /**
     * The column is named "logo" but holds the href of the logo link.
     */
    @DatabaseField(columnName = "logo") private String _logoHref;
    @DatabaseField(columnName = "isSearchEnabled") private boolean _isSearchEnabled;
    
    /**
     * Used for database loads and by the inject adapter; it leaves the top level content unloaded
     * so that it is fetched lazily.
     */
    Publication() {
    }

    /**
     * Only fills fields; the top level content element is created later by postConstruct from
     * _topLevelContentDescriptor.
     */
    public Publication(PublicationDescriptor desc) {
        super(desc);
        _title                 = desc.title;
        _isSocialSharingEnabled = PrimitiveUtils.safeAssign(desc.socialSharingEnabled);
        _hasLoadedTopLevelContent.set(true);
        // A missing links map or link key leaves the matching href null.
        if (desc.links != null) {
            Map<String, LinkDescriptor> links = desc.links;
            if (links.containsKey("getEntity")) {
                _getEntityHref = links.get("getEntity").href;
            }
            if (links.containsKey("logo")) {
                _logoHref = desc.links.get("logo").href;
            }
            if (links.containsKey("search")) {
                _searchHref = desc.links.get("search").href;
            }
        }
        _isSearchEnabled = getIsSearchEnabledFromDesc(desc);
        // Kept for postConstruct, which builds the element from it, and for isSimilar, which
        // compares its selfHref.
        _topLevelContentDescriptor = getTopLevelContentDescriptor(desc);
        
        // Check if the pub has any topLevelContent 
        if (_topLevelContentDescriptor == null) {
            // Shell publications may lack top level content, so only non-shell ones log an error.
            if (!desc.isShell) {
                DpsLog.e(DpsLogCategory.PARSING, "Publication doesn't appear to have any topLevelContent");
            }
        } else {
         // And also assign it the right publication id
            _topLevelContentDescriptor.publicationId = getId();
        }
    }

    @Override
    public void postConstruct() {
        super.postConstruct();
        
        try {
            // Registers this instance in the DAO's object cache under its id, so that lookups of
            // that id can resolve to this same object; a failure is only logged and setup goes on.
            ModelObjectCache cache = (ModelObjectCache) Publication.getDao().getObjectCache();
            cache.silentPut(Publication.class, getId(), this);
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to add a Publication to the ModelObjectCache");
        }

        if (_topLevelContentDescriptor != null) {
            // The cast holds because getTopLevelContentDescriptor is declared to return a
            // CollectionDescriptor.
            Collection topLevelContent = _entityFactory.getOrCreateFilteredCollection((CollectionDescriptor) _topLevelContentDescriptor);
            // Assigned directly, not through getTopLevelContent, because _hasLoadedTopLevelContent
            // is already true for descriptor-built objects.
            _topLevelContent = _entityFactory.createCollectionElement(null, topLevelContent, -1, 0, null, null);
            
            // The collection is persisted before the element that refers to it; on failure the
            // error is logged and the element stays only in memory.
            try {
                topLevelContent.persist();
                _topLevelContent.persist();
            } catch (SQLException e) {
                DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to persist topLevelContent element");
            }
        }
    }

    @Override
    public String getType() {
        // Fixed type tag, the same as the table name used in getDao.
        return "Publication";
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<PropertyChange<Publication>> updateWith(ModificationKey key, Object caller, EntityDescriptor desc, boolean suppressChangeSignal) {
        // A wrong descriptor type is rejected before the lock is taken, so the entity is left
        // untouched.
        if (!(desc instanceof PublicationDescriptor)) {
            throw new IllegalArgumentException("You must provide an PublicationDescriptor to update a Publication");
        }
        
        PublicationDescriptor publicationDescriptor = (PublicationDescriptor) desc;
        
        // Locked before the try so that the finally only unlocks a lock that was actually taken;
        // every field read and write below happens under it.
        _writeLock.lock();
        
        List<PropertyChange<Publication>> changes = new ArrayList<PropertyChange<Publication>>();
        
        try {
            // Changes from the base class come first in the returned list, and the base is told to
            // suppress its own change signal.
            changes.addAll(super.updateWith(key, caller, desc, true));
            // A null value in the descriptor means "not sent" and keeps the current value; for
            // example, a null title leaves _title alone, while "News" replacing "Old" adds one
            // change from "Old" to "News".
            if (publicationDescriptor.title != null && !publicationDescriptor.title.equals(_title)) {
                changes.add(new PropertyChange<Publication>(this, "title", _title, publicationDescriptor.title, caller));
                _title = publicationDescriptor.title;
            }
            
            // The primitive _isSocialSharingEnabled is boxed for equals, so false and
            // Boolean.FALSE count as equal and add no change.
            if (publicationDescriptor.socialSharingEnabled != null && !publicationDescriptor.socialSharingEnabled.equals(_isSocialSharingEnabled)) {
                changes.add(new PropertyChange<Publication>(this, "isSocialSharingEnabled", _isSocialSharingEnabled, publicationDescriptor.socialSharingEnabled, caller));
                _isSocialSharingEnabled = publicationDescriptor.socialSharingEnabled;
            }
            
            if (publicationDescriptor.links != null) {
                Map<String, LinkDescriptor> links = publicationDescriptor.links;
                // A link key that is absent from the map keeps the stored href instead of clearing
                // it.
                if (links.containsKey("getEntity")) {
                    String getEntityHref = publicationDescriptor.links.get("getEntity").href;
                    if (!getEntityHref.equals(_getEntityHref)) {
                        changes.add(new PropertyChange<Publication>(this, "getEntityHref", _getEntityHref, getEntityHref, caller));
                        _getEntityHref = getEntityHref;
                    }
                }
                    if (links.containsKey("search")) {
                        String searchHref = publicationDescriptor.links.get("search").href;
                        if (!searchHref.equals(_searchHref)) {
                            changes.add(new PropertyChange<Publication>(this, "searchHref", _searchHref, searchHref, caller));
                            _searchHref = searchHref;
                        }
                    }
            }
            // Recomputed from the whole descriptor on each update, so unlike the title it can turn
            // false when a flag or the search link is missing.
            boolean isSearchEnabled = getIsSearchEnabledFromDesc(publicationDescriptor);
            if (isSearchEnabled != _isSearchEnabled) {
                changes.add(new PropertyChange<Publication>(this, "isSearchEnabled", _isSearchEnabled, isSearchEnabled, caller));
                _isSearchEnabled = isSearchEnabled;
            }
            
            // Check if the pub has any topLevelContent
            ContentDescriptor cd = getTopLevelContentDescriptor(publicationDescriptor);
            if (cd == null) {
                // Here the error is logged for every descriptor, shell or not, unlike in the
                // constructor.
                DpsLog.e(DpsLogCategory.PARSING, "Publication doesn't appear to have any topLevelContent");
            }
            
            // replace the top level content element if it is missing or refers to a different entity
            if (cd != null && ((getTopLevelContent() == null) || !cd.entityId.equals(getTopLevelContent().getContentElement().getEntityId()))) {
                // oldTopLevel is null when there was no element, and the change is then recorded
                // as going from null to the new element.
                CollectionElement oldTopLevel = getTopLevelContent();
                
                Collection topLevelContent = _entityFactory.getOrCreateFilteredCollection((CollectionDescriptor) cd);
                _topLevelContent = _entityFactory.createCollectionElement(null, topLevelContent, 0, 0, null, null);
                
                try {
                    topLevelContent.persist();                    
                    _topLevelContent.persist();
                } catch (SQLException e) {
                    DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to persist topLevelContent element");
                }
                
                // Recorded even when persisting failed, because the element in memory has already
                // been replaced.
                changes.add(new PropertyChange<Publication>(this, "topLevelContent", oldTopLevel, _topLevelContent, caller));
            }
            
            
            // A missing logo link gives null and keeps the old href, so an update never clears the
            // logo.
            String newLogoHref = getLogoHrefFromDesc((PublicationDescriptor) desc);
            if (newLogoHref != null && !newLogoHref.equals(_logoHref)) {
                changes.add(new PropertyChange<Publication>(this, "logo", _logoHref, newLogoHref, caller));
                _logoHref = newLogoHref;
            }
            
            // A change has been made, so mark the entity as dirty
            if (!changes.isEmpty()) {
                // Clearing the inherited persisted flag marks the entity as needing a save; an
                // update with no changes leaves the flag as it is.
                _persisted.set(false);
            }
            
        } finally {
            _writeLock.unlock();
        }
        
        return changes;
    }

    /**
     * Search counts as enabled only when searchEnabled is true, the flag for the current
     * environment is true and a search link exists; for example, in preflight with
     * searchPreflightEnabled false the result is false even if searchProductionEnabled is true.
     */
    private boolean getIsSearchEnabledFromDesc(PublicationDescriptor desc) {
        boolean isSearchEnabled;
        
        String searchHref  = getSeachHrefFromDesc(desc);
        boolean preflight = MainApplication.isPreflight(); 
        boolean ssEnabled  = preflight             ? PrimitiveUtils.safeAssign(desc.searchPreflightEnabled)
                                                   : PrimitiveUtils.safeAssign(desc.searchProductionEnabled);
        
        // search also has to be enabled for the current environment and have a search link
        isSearchEnabled = PrimitiveUtils.safeAssign(desc.searchEnabled) 
                        && ssEnabled
                        && searchHref != null;
        return isSearchEnabled;
    }

    /**
     * Returns null when there is no links map or no "search" key.
     */
    private String getSeachHrefFromDesc(PublicationDescriptor desc) {
        String searchHref = null;
        if (desc.links != null && desc.links.containsKey("search")) {
            searchHref = desc.links.get("search").href;
        }
        return searchHref;
    }

    @Override
    public EntityDescriptor jsonToDescriptor(InputStream json) throws EntityDeliveryServiceParserException {
        // Parsing goes to the injected parser, so this works only on instances that went through
        // members injection.
        return _entityParser.parsePublication(json);
    }

    /**
     * Like the other getters, it reads under the inherited read lock, so it waits while updateWith
     * holds the write lock.
     */
    public String getGetEntityHref() {
        _readLock.lock();
        try {
            return _getEntityHref;
        } finally {
            _readLock.unlock();
        }
    }

    public boolean isSearchEnabled() {
        _readLock.lock();
        try {
            return _isSearchEnabled;
        } finally {
            _readLock.unlock();
        }
    }

    public boolean isSocialSharingEnabled() {
        _readLock.lock();
        try {
            return _isSocialSharingEnabled;
        } finally {
            _readLock.unlock();
        }
    }

    /** 
     * The top level content element is this publication's topLevelContent,
     * loaded from the database on first access.
     */
    public CollectionElement getTopLevelContent() {
        // Synchronizing on the flag lets only one thread do the lazy load; getAndSet marks the
        // element as loaded even when there is none or the query fails, so a failed load is not
        // retried.
        synchronized (_hasLoadedTopLevelContent) {
            if (!_hasLoadedTopLevelContent.getAndSet(true) && _topLevelContent != null) {
                try {
                    // Replaces the foreign object that has only its id with the full row;
                    // ORMLite's queryForId returns null if the row is gone, and that null is then
                    // returned.
                    _topLevelContent = CollectionElement.getDao().queryForId(_topLevelContent.getId());
                } catch (SQLException e) {
                    DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to load ContentElement from Database");
                }
            }
        }
        
        _readLock.lock();
        try {
            return _topLevelContent;
        } finally {
            _readLock.unlock();
        }
    }

    public String getLogoHref() {
        _readLock.lock();
        try {
            return _logoHref;
        } finally {
            _readLock.unlock();
        }
    }

    public String getSearchHref() {
        _readLock.lock();
        try {
            return _searchHref;
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * Gives the base class the shared static DAO.
     */
    @Override
    protected Dao<Publication, String> getInternalDao() throws SQLException {
        return getDao();
    }

    @Override
    protected Object getDatabaseLock() {
        return DATABASE_LOCK;
    }

    /**
     * Returns true whenever the base check passes; only when it fails are the logo href, the top
     * level content selfHref, the search flag and the search href compared, and all four must
     * match, with null on both sides counting as equal.
     */
    @Override
    public boolean isSimilar(EntityDescriptor desc) {
        boolean similar = true;
        
        if (!super.isSimilar(desc)) {
            PublicationDescriptor pubDesc = (PublicationDescriptor) desc;
            similar = Objects.equal(getLogoHref(), getLogoHrefFromDesc(pubDesc))
                    && Objects.equal(_topLevelContentDescriptor == null ? 
                                      null : _topLevelContentDescriptor.selfHref, 
                                     getTopLevelContentDescriptor(pubDesc) == null ?
                                      null : getTopLevelContentDescriptor(pubDesc).selfHref)
                    && Objects.equal(isSearchEnabled(), getIsSearchEnabledFromDesc(pubDesc))
                    && Objects.equal(getSearchHref(), getSeachHrefFromDesc(pubDesc));
        }
        
        return similar;
    }

    /**
     * Picks the top level content from the browse page links first, then from the embedded top level content,
     * preferring the tablet variant on tablets.
     */
    public static CollectionDescriptor getTopLevelContentDescriptor(PublicationDescriptor desc) {
        // Browse page links come before embedded content. In each group the generic key is checked
        // first, then the tablet key on tablets only, then the phone key, which tablets also fall
        // back to. For example, a tablet whose links hold only topLevelPhoneContentBrowsePage gets
        // a descriptor built from that link, and null is returned when no key matches.
        return desc.links.containsKey("topLevelContentBrowsePage") ? linkToCollectionDesc(desc.links.get("topLevelContentBrowsePage"))
                                                         : MainApplication.isTablet() && desc.links.containsKey("topLevelTabletContentBrowsePage") ? linkToCollectionDesc(desc.links.get("topLevelTabletContentBrowsePage"))
                                                         : desc.links.containsKey("topLevelPhoneContentBrowsePage") ? linkToCollectionDesc(desc.links.get("topLevelPhoneContentBrowsePage"))
                                                         : desc.topLevelContent.containsKey("topLevelContent") ? desc.topLevelContent.get("topLevelContent")
                                                         : MainApplication.isTablet() && desc.topLevelContent.containsKey("topLevelTabletContent") ? desc.topLevelContent.get("topLevelTabletContent")
                                                         : desc.topLevelContent.containsKey("topLevelPhoneContent") ? desc.topLevelContent.get("topLevelPhoneContent")
                                                         : null;
    }
    
    // builds a shell collection descriptor from a browse page link
    private static CollectionDescriptor linkToCollectionDesc(LinkDescriptor tlcLink) {
        // The result carries only the href, id and name, and is marked as a shell.
        CollectionDescriptor cDesc = new CollectionDescriptor();
        cDesc.selfHref = tlcLink.href;
        // The id and name come from the link's extra data and are cast to String; a missing key
        // leaves the field null.
        cDesc.entityId = (String) tlcLink.otherData.get("entityId");
        cDesc.name = (String) tlcLink.otherData.get("entityName");
        
        Map<String, LinkDescriptor> links = new HashMap<String, LinkDescriptor>();
        LinkDescriptor linkDesc  = new LinkDescriptor();
        linkDesc.name            = "self";
        linkDesc.href            = tlcLink.href;
        
        // One LinkDescriptor serves as both "self" and "latestVersion", both pointing at the
        // browse page href.
        links.put("self",          linkDesc);
        links.put("latestVersion", linkDesc);
        cDesc.links = links;
        cDesc.isShell = true;
        return cDesc;
    }

    /**
     * Returns null when there is no logo link, which updateWith treats as keeping the current
     * logo.
     */
    private String getLogoHrefFromDesc(PublicationDescriptor desc) {
        String href = null;
        if ((desc.links != null) && desc.links.containsKey("logo")) {
            LinkDescriptor logoLink = desc.links.get("logo");
            href = logoLink.href;
        }
        return href;
    }
}

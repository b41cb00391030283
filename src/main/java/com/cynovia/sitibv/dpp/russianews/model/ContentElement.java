/*
 * Holds the persisted fields shared by the content types and the behavior around them. queryById
 * turns an id and a type string into an object: it checks the static ModelObjectCache first and
 * otherwise reads that type's DAO while holding that type's database lock. updateWith merges a
 * ContentDescriptor under the Entity write lock, records each changed property, clears the
 * persisted flag and dispatches the changes once the lock is released. Entitlement checks go
 * through the injected EntitlementService. Refresh and purchase calls return a running operation
 * of the same kind, or start a new one on the entity's executor.
 */
package com.cynovia.sitibv.dpp.russianews.model;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.entitlement.Entitlement;
import com.cynovia.sitibv.dpp.russianews.entitlement.EntitlementService;
import com.cynovia.sitibv.dpp.russianews.model.vo.ContentDescriptor;
import com.cynovia.sitibv.dpp.russianews.model.vo.EntityDescriptor;
import com.cynovia.sitibv.dpp.russianews.model.vo.LinkDescriptor;
import com.cynovia.sitibv.dpp.russianews.operation.Operation;
import com.cynovia.sitibv.dpp.russianews.operation.PurchaseOperation;
import com.cynovia.sitibv.dpp.russianews.operation.RefreshEntitlementsOperation;
import com.cynovia.sitibv.dpp.russianews.operation.RefreshOffersOperation;
import com.cynovia.sitibv.dpp.russianews.persistence.ModelObjectCache;
import com.cynovia.sitibv.dpp.russianews.signal.PropertyChange;
import com.cynovia.sitibv.dpp.russianews.utils.DpsActivity;
import com.cynovia.sitibv.dpp.russianews.utils.EntityDeliveryServiceParserException;
import com.cynovia.sitibv.dpp.russianews.utils.ModificationKey;
import com.cynovia.sitibv.dpp.russianews.utils.PrimitiveUtils;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * Contains the common data and behavior for various content elements that can be shown in the client app
 */
public class ContentElement<T extends ContentElement> extends Entity<T> {

    /**
     * Static, so one cache serves every instance; it must be injected before queryById or
     * queryByIdFromCache runs, or the lookup dereferences null.
     */
    @Inject static ModelObjectCache _modelObjectCache;
    /**
     * Per-instance and set by members injection; isEntitled and hasEntitlement call it without a
     * null check, so only injected instances can answer entitlement questions.
     */
    @Inject         EntitlementService     _entitlementService;

    @DatabaseField ( columnName = "title" )                     private String                                      _title;
    @DatabaseField ( columnName = "shortTitle" )                private String                                      _shortTitle;
    /**
     * LONG_STRING lets the abstract exceed the length of an ordinary string column.
     */
    @DatabaseField ( columnName = "abstract", dataType = DataType.LONG_STRING ) private String                      _abstract;
    @DatabaseField ( columnName = "shortAbstract" )             private String                                      _shortAbstract;
    @DatabaseField ( columnName = "category" )                  private String                                      _category;
    @DatabaseField ( columnName = "author" )                    private String                                      _author;
    @DatabaseField ( columnName = "advertiser" )                private String                                      _advertiser;
    @DatabaseField ( columnName = "isAd" )                      private boolean                                     _isAd;
    /**
     * SERIALIZABLE stores the whole DynamicSizedImageHref object as serialized bytes in one
     * column, and the same holds for the sharing image and the keywords list below.
     */
    @DatabaseField ( columnName = "thumbnailHref", dataType = DataType.SERIALIZABLE )         private DynamicSizedImageHref _thumbnailHref;
    @DatabaseField ( columnName = "socialSharingUrl" )          private String                                      _socialSharingUrl;
    @DatabaseField ( columnName = "socialSharingImageHref", dataType = DataType.SERIALIZABLE ) private DynamicSizedImageHref _socialSharingImageHref;
    /**
     * Product ids are kept as one comma-joined string, for example ["p1","p2"] becomes "p1,p2";
     * getProductIds splits it back into a list.
     */
    @DatabaseField ( columnName = "productIds" )                private String                                      _productIds;
    @DatabaseField ( columnName = "isUpgradePending" )          private boolean                                     _isUpgradePending;
    @DatabaseField ( columnName = "importance" )                private String                                      _importance;
    @DatabaseField ( columnName = "availabilityDate" )          private Date                                        _availabilityDate;
    @DatabaseField ( columnName = "keywords", dataType = DataType.SERIALIZABLE ) private ArrayList<String>          _keywords;
    @DatabaseField ( columnName = "url" )                       private String                                      _url;

    /**
     * Three separate monitors let refreshEntitlements, refreshOffers and purchase each make their
     * check-then-start step atomic without blocking the other two.
     */
    private final Object _refreshEntitlementsLock = new Object();
    private final Object _refreshOffersLock       = new Object();
    private final Object _purchaseLock            = new Object();

    /**
     * Persisted like the fields above; the constructors do not reset these two, so they start as
     * the Java default null until a descriptor sets them.
     */
    @DatabaseField ( columnName = "department" )                private String                                      _department;
    @DatabaseField ( columnName = "authorUrl" )                 private String                                      _authorUrl;
    
    /**
     * Returns null when the type string is not one of the four handled types or no row or cached
     * object matches. The cache is consulted before any database access.
     */
    public static ContentElement<?> queryById( final String objectId, final String objectType ) throws SQLException {
        ContentElement<?> contentElement = null;
        
        ContentElement<?> cachedElement = ContentElement.queryByIdFromCache( objectId, objectType );
        
        if ( cachedElement != null ) {
            contentElement = cachedElement;
        }
        else {
            // A null objectType never gets here: the switch in queryByIdFromCache throws
            // NullPointerException first.
            switch ( objectType ) {
                case "Article":
                    // Each DAO read runs under that type's own lock, so it is serialized with
                    // other code that holds the same lock.
                    synchronized ( Article.DATABASE_LOCK ) {
                        contentElement = Article.getDao().queryForId( objectId );
                    }
                    break;

                case "Collection":
                    synchronized ( Collection.DATABASE_LOCK ) {
                        contentElement = Collection.getDao().queryForId( objectId );
                    }
                    break;
                
                case "FilteredCollection":
                    // Filtered collections are not read from a DAO here: the base collection id is
                    // derived from the filtered id, the base is loaded through Entity.queryForId
                    // without taking a lock, and the filtered view is obtained from it. A missing
                    // base leaves the result null.
                    final Collection baseCollection = (Collection) Entity.queryForId( Collection.getCollectionIdFromFilteredCollectionId(objectId), "Collection" );
                    if ( baseCollection != null ) {
                        contentElement = baseCollection.getOrCreateFilteredCollection( objectId );
                    }
                    break;

                case "Banner":
                    synchronized ( Banner.DATABASE_LOCK ) {
                        contentElement = Banner.getDao().queryForId( objectId );
                    }
                    break;

                default:
                    break;
            }
        }
        
        return contentElement;
    }

    /**
     * Package-private no-argument constructor, used by the injection adapter's get and needed by
     * ORMLite to build rows read from the database.
     */
    ContentElement() {
        this._title                = null;
        this._shortTitle           = null;
        this._abstract             = null;
        this._shortAbstract        = null;
        this._category             = null;
        this._author               = null;
        this._advertiser           = null;
        this._isAd                 = false;
        this._thumbnailHref        = null;
        this._socialSharingUrl     = null;
        this._socialSharingImageHref = null;
        this._productIds           = null;
        this._isUpgradePending     = false;
        this._importance           = null;
        this._availabilityDate     = null;
        this._keywords             = null;
        this._url                  = null;
    }
    
    /**
     * Resets every field, then copies the descriptor's values, so the object reflects the
     * descriptor alone. Null descriptor fields simply stay null.
     */
    protected ContentElement(final ContentDescriptor descriptor) {
        super(descriptor);
        
        this._title                = null;
        this._shortTitle           = null;
        this._abstract             = null;
        this._shortAbstract        = null;
        this._category             = null;
        this._author               = null;
        this._advertiser           = null;
        this._isAd                 = false;
        this._thumbnailHref        = null;
        this._socialSharingUrl     = null;
        this._socialSharingImageHref = null;
        this._productIds           = null;
        this._isUpgradePending     = false;
        this._importance           = null;
        this._availabilityDate     = null;
        this._keywords             = null;
        this._url                  = null;
            
        this._title = descriptor.title;
        this._shortTitle = descriptor.shortTitle;
        this._abstract = descriptor.longAbstract;
        this._shortAbstract = descriptor.shortAbstract;
        this._category = descriptor.category;
        this._department = descriptor.department;
        this._author = descriptor.author;
        this._authorUrl = descriptor.authorUrl;
        this._isAd = PrimitiveUtils.safeAssign(descriptor.isAd);
        // A null product list stays null, and a list is joined with commas; an empty list becomes
        // the empty string.
        this._productIds = descriptor.productIds != null ? Joiner.on(',').join(descriptor.productIds) : null;
        this._importance = descriptor.importance;
        this._advertiser = descriptor.advertiser;
        this._keywords = descriptor.keywords;
        this._url = descriptor.url;
        this._availabilityDate = descriptor.availabilityDate;
        this._socialSharingUrl = descriptor.socialShareUrl;
        
        // Each image href is built only when the links map is present and contains its key;
        // otherwise that href stays null.
        if ( descriptor.links != null ) {
            final Map<String, LinkDescriptor> links = descriptor.links;
            
            if ( links.containsKey("thumbnail") ) {
                this._thumbnailHref = new DynamicSizedImageHref( links.get("thumbnail") );
            }
            
            if ( links.containsKey("socialSharing") ) {
                this._socialSharingImageHref = new DynamicSizedImageHref( links.get("socialSharing") );
            }
        }
    }
    
    /**
     * Merges the descriptor into this object and returns one PropertyChange per property whose
     * value changed, the base-class changes included. A null field in the descriptor means "not
     * supplied" and never clears a stored value.
     */
    @Override
    public List<PropertyChange<T>> updateWith(final ModificationKey modKey, final Object caller, final EntityDescriptor updateDescriptor, final boolean avoidPublishingChanges) {
        // Any other descriptor type, null included, is rejected before the lock is taken.
        if ( !(updateDescriptor instanceof ContentDescriptor) ) {
            throw new IllegalArgumentException( "You must provide a ContentDescriptor to update a ContentElement" );
        }
        
        final ContentDescriptor contentDescriptor = (ContentDescriptor) updateDescriptor;
        
        // The lock is taken before the try block so that the finally clause unlocks only a lock
        // this thread holds.
        this._writeLock.lock();
        final List<PropertyChange<T>> changes = new ArrayList<PropertyChange<T>>();
        
        try {
            // The superclass is told not to publish, so its changes are merged into this list and
            // dispatched together with the ones found here.
            changes.addAll( super.updateWith( modKey, caller, updateDescriptor, true ) );
            // Example: with the stored title "A", a descriptor title of null leaves it alone, "A"
            // adds nothing, and "B" records the change from A to B and stores B.
            if ( contentDescriptor.title != null && !contentDescriptor.title.equals( this._title ) ) {
                changes.add( new PropertyChange( this, "title", this._title, contentDescriptor.title, null ) );
                this._title = contentDescriptor.title;
            }
            if ( contentDescriptor.shortTitle != null && !contentDescriptor.shortTitle.equals( this._shortTitle ) ) {
                changes.add( new PropertyChange( this, "shortTitle", this._shortTitle, contentDescriptor.shortTitle, null ) );
                this._shortTitle = contentDescriptor.shortTitle;
            }
            if ( contentDescriptor.longAbstract != null && !contentDescriptor.longAbstract.equals( this._abstract ) ) {
                changes.add( new PropertyChange( this, "abstract", this._abstract, contentDescriptor.longAbstract, null ) );
                this._abstract = contentDescriptor.longAbstract;
            }
            if ( contentDescriptor.shortAbstract != null && !contentDescriptor.shortAbstract.equals( this._shortAbstract ) ) {
                changes.add( new PropertyChange( this, "shortAbstract", this._shortAbstract, contentDescriptor.shortAbstract, null ) );
                this._shortAbstract = contentDescriptor.shortAbstract;
            }
            if ( contentDescriptor.category != null && !contentDescriptor.category.equals( this._category ) ) {
                changes.add( new PropertyChange( this, "category", this._category, contentDescriptor.category, null ) );
                this._category = contentDescriptor.category;
            }
            if ( contentDescriptor.department != null && !contentDescriptor.department.equals( this._department ) ) {
                changes.add( new PropertyChange( this, "department", this._department, contentDescriptor.department, null ) );
                this._department = contentDescriptor.department;
            }
            if ( contentDescriptor.author != null && !contentDescriptor.author.equals( this._author ) ) {
                changes.add( new PropertyChange( this, "author", this._author, contentDescriptor.author, null ) );
                this._author = contentDescriptor.author;
            }
            if ( contentDescriptor.authorUrl != null && !contentDescriptor.authorUrl.equals( this._authorUrl ) ) {
                changes.add( new PropertyChange( this, "authorUrl", this._authorUrl, contentDescriptor.authorUrl, null ) );
                this._authorUrl = contentDescriptor.authorUrl;
            }
            if ( contentDescriptor.advertiser != null && !contentDescriptor.advertiser.equals( this._advertiser ) ) {
                changes.add( new PropertyChange( this, "advertiser", this._advertiser, contentDescriptor.advertiser, null ) );
                this._advertiser = contentDescriptor.advertiser;
            }
            // The Boolean is unboxed for the comparison, and the null check above keeps that
            // unboxing from throwing.
            if ( contentDescriptor.isAd != null && this._isAd != contentDescriptor.isAd ) {
                changes.add( new PropertyChange( this, "isAd", this._isAd, contentDescriptor.isAd, null ) );
                this._isAd = contentDescriptor.isAd.booleanValue();
            }
            // The lists are compared as joined strings, so a descriptor list of ["a","b"] against
            // a stored "a,b" is not a change. The old value is reported through getProductIds so
            // that both sides of the PropertyChange are lists.
            if ( contentDescriptor.productIds != null ) {
                final String productIdsString = Joiner.on(',').join(contentDescriptor.productIds);
                
                if ( !productIdsString.equals(this._productIds) ) {
                    changes.add( new PropertyChange( this, "productIds", this.getProductIds(), contentDescriptor.productIds, null ) );
                    this._productIds = productIdsString;
                }
            }
            if ( contentDescriptor.importance != null && !contentDescriptor.importance.equals( this._importance ) ) {
                changes.add( new PropertyChange( this, "importance", this._importance, contentDescriptor.importance, null ) );
                this._importance = contentDescriptor.importance;
            }
            if ( contentDescriptor.socialShareUrl != null && !contentDescriptor.socialShareUrl.equals( this._socialSharingUrl ) ) {
                changes.add( new PropertyChange( this, "socialSharingUrl", this._socialSharingUrl, contentDescriptor.socialShareUrl, null ) );
                this._socialSharingUrl = contentDescriptor.socialShareUrl;
            }
            if ( contentDescriptor.links != null ) {
                final Map<String, LinkDescriptor> links = contentDescriptor.links;
                
                if ( links.containsKey("thumbnail") ) {
                    // A new href is built from the link each time and kept only if it is not equal
                    // to the current one.
                    DynamicSizedImageHref newThumbnailHref = new DynamicSizedImageHref( links.get("thumbnail") );
                    
                    if ( !newThumbnailHref.equals(this._thumbnailHref) ) {
                        changes.add( new PropertyChange(this, "thumbnailHref", this._thumbnailHref, newThumbnailHref, null) );
                        this._thumbnailHref = newThumbnailHref;
                    }
                }
                
                if ( links.containsKey("socialSharing") ) {
                    DynamicSizedImageHref newSocialSharingImageHref = new DynamicSizedImageHref( links.get("socialSharing") );
                    
                    if ( !newSocialSharingImageHref.equals(this._socialSharingImageHref) ) {
                        changes.add( new PropertyChange(this, "socialSharingImageHref", this._socialSharingImageHref, newSocialSharingImageHref, null) );
                        this._socialSharingImageHref = newSocialSharingImageHref;
                    }
                }
            }
            
            // Only a real change marks the entity as not persisted, which leaves an unchanged
            // object's persisted state as it was.
            if ( !changes.isEmpty() ) {
                this._persisted.set(false);
            }
        }
        finally {
            this._writeLock.unlock();
            
            // Listeners run after the write lock is released, so their reads do not wait on this
            // update. Because this is in finally, changes recorded before an exception are still
            // dispatched. Dispatch is skipped when the caller asked to avoid publishing, as this
            // method itself asks of the superclass.
            if ( !changes.isEmpty() && !avoidPublishingChanges ) {
                this._changedSignal.dispatch(changes);
            }
        }
        
        return changes;
    }
    
    /**
     * Each getter takes the read lock around a single field read, so it never sees the field while
     * updateWith is halfway through writing it.
     */
    public String getTitle() {
        this._readLock.lock();
        try {
            return this._title;
        } finally {
            this._readLock.unlock();
        }
    }
    
    public String getShortTitle() {
        this._readLock.lock();
        try {
            return this._shortTitle;
        } finally {
            this._readLock.unlock();
        }
    }
    
    public String getAbstract() {
        this._readLock.lock();
        try {
            return this._abstract;
        } finally {
            this._readLock.unlock();
        }
    }
    
    public String getShortAbstract() {
        this._readLock.lock();
        try {
            return this._shortAbstract;
        } finally {
            this._readLock.unlock();
        }
    }
    
    public String getCategory() {
        this._readLock.lock();
        try {
            return this._category;
        } finally {
            this._readLock.unlock();
        }
    }

    public String getDepartment() {
        this._readLock.lock();
        try {
            return this._department;
        } finally {
            this._readLock.unlock();
        }
    }

    public String getAuthor() {
        this._readLock.lock();
        try {
            return this._author;
        } finally {
            this._readLock.unlock();
        }
    }
    
    public String getAuthorUrl() {
        this._readLock.lock();
        try {
            return this._authorUrl;
        } finally {
            this._readLock.unlock();
        }
    }
    
    public String getAdvertiser() {
        this._readLock.lock();
        try {
            return this._advertiser;
        } finally {
            this._readLock.unlock();
        }
    }
    
    public boolean isAd() {
        this._readLock.lock();
        try {
            return this._isAd;
        } finally {
            this._readLock.unlock();
        }
    }
    
    public DynamicSizedImageHref getDynamicThumbnailHref() {
        this._readLock.lock();
        try {
            return this._thumbnailHref;
        } finally {
            this._readLock.unlock();
        }
    }
    
    public String getSocialSharingUrl() {
        this._readLock.lock();
        try {
            return this._socialSharingUrl;
        } finally {
            this._readLock.unlock();
        }
    }
    
    public DynamicSizedImageHref getDynamicSocialSharingImageHref() {
        this._readLock.lock();
        try {
            return this._socialSharingImageHref;
        } finally {
            this._readLock.unlock();
        }
    }
    
    public boolean isUpgradePending() {
        this._readLock.lock();
        try {
            return this._isUpgradePending;
        } finally {
            this._readLock.unlock();
        }
    }
    
    /**
     * Returns the stored list object itself, not a copy.
     */
    public List<String> getKeywords() {
        this._readLock.lock();
        try {
            return this._keywords;
        } finally {
            this._readLock.unlock();
        }
    }
    
    public String getUrl() {
        this._readLock.lock();
        try {
            return this._url;
        } finally {
            this._readLock.unlock();
        }
    }
    
    /**
     * Builds a new list on every call. For example, "a,b" gives ["a","b"], null gives an empty
     * list, and an empty string gives a list holding one empty string, because Guava's Splitter
     * keeps empty parts.
     */
    public List<String> getProductIds() {
        this._readLock.lock();
        try {
            if ( this._productIds != null ) {
                return Lists.newArrayList( Splitter.on(',').split(this._productIds) );
            }
            
            return new ArrayList<>();
        } finally {
            this._readLock.unlock();
        }
    }
    
    public String getImportance() {
        this._readLock.lock();
        try {
            return this._importance;
        } finally {
            this._readLock.unlock();
        }
    }
    
    public Date getAvailabilityDate() {
        this._readLock.lock();
        try {
            return this._availabilityDate;
        } finally {
            this._readLock.unlock();
        }
    }
    
    /**
     *  Returns true if this content element is entitled
     *  based on the entitlements currently known to the entitlement service.
     * 
     * @return True if this content element is entitled; otherwise, false.
     */
    public boolean isEntitled() {
        // Defaults to ignoring expired entitlements.
        return isEntitled(false);
    }
    
    /**
     *	Returns true if this content element is entitled
     *	based on the entitlements currently known to the entitlement service.
     *  This variant has a parameter to allow expired entitlements.
     * 
     * @param acceptExpiredEntitlements Whether or not expired entitlements are taken into account.
     * @return True if this content element is entitled; otherwise, false.
     */
    public boolean isEntitled(final boolean acceptExpiredEntitlements) {
        // Being entitled needs both an entitlement record for the product ids and a positive
        // isEntitlement on it. A record whose isEntitlement is false counts as not entitled.
        final Entitlement entitlement = this._entitlementService.getExistingEntitlement( this.getProductIds(), acceptExpiredEntitlements );
        return entitlement != null && entitlement.isEntitlement();
    }
    
    /**
     * Unlike isEntitled, any existing record counts whatever its isEntitlement value is, and the
     * one-argument lookup is used.
     */
    public boolean hasEntitlement() {
        final Entitlement entitlement = this._entitlementService.getExistingEntitlement( this.getProductIds() );
        return entitlement != null;
    }
    
    /**
     * Only the current state-changing operation is checked. If that is a
     * RefreshEntitlementsOperation it is returned; otherwise a new refresh is created and started,
     * even when a different state-changing operation is running. The monitor keeps two concurrent
     * callers from starting two refreshes.
     */
    public RefreshEntitlementsOperation refreshEntitlements() {
        synchronized ( this._refreshEntitlementsLock ) {
            final Operation<?> existingOp = this.getCurrentStateChangingOperation();
            RefreshEntitlementsOperation refreshOp;
            
            if ( existingOp instanceof RefreshEntitlementsOperation ) {
                refreshOp = (RefreshEntitlementsOperation) existingOp;
            }
            else {
                refreshOp = this._operationFactory.createRefreshEntitlementsOperation( this );
                
                try {
                    refreshOp.start( this._executor );
                } catch (Operation.DoubleStartException dse) {
                    // A DoubleStartException is only logged, and the operation is still returned
                    // to the caller.
                    DpsLog.e(DpsLogCategory.OPERATIONS, dse, "Unexpected DoubleStartException");
                }
            }
            
            return refreshOp;
        }
    }
    
    public RefreshOffersOperation refreshOffers() {
        synchronized ( this._refreshOffersLock ) {
            // Unlike the other two methods, this one scans every current operation, so any running
            // RefreshOffersOperation is reused.
            final Map<String, Operation<?>> operations = this.getCurrentOperations();
            
            for ( final Operation<?> operation : operations.values() ) {
                if ( operation instanceof RefreshOffersOperation ) {
                    return (RefreshOffersOperation) operation;
                }
            }
            
            final RefreshOffersOperation refreshOp = this._operationFactory.createRefreshOffersOperation( this );
            
            try {
                refreshOp.start( this._executor );
            } catch (Operation.DoubleStartException dse) {
                DpsLog.e(DpsLogCategory.OPERATIONS, dse, "Unexpected DoubleStartException");
            }
            return refreshOp;
        }
    }
    
    /**
     * When a purchase is already the current state-changing operation it is returned as is, and
     * the productId and parentActivity of this call are ignored.
     */
    public PurchaseOperation purchase(final String productId, final DpsActivity parentActivity) {
        synchronized(this._purchaseLock) {
            final Operation<?> existingOp = this.getCurrentStateChangingOperation();
            PurchaseOperation purchaseOp;
            
            if ( existingOp instanceof PurchaseOperation ) {
                purchaseOp = (PurchaseOperation) existingOp;
            }
            else {
                // Passing the activity lets the operation work with the screen that started the
                // purchase, and the shared executor runs it alongside the entity's other
                // operations.
                purchaseOp = this._operationFactory.createPurchaseOperation( this, productId, parentActivity );
                
                try {
                    purchaseOp.start( this._executor );
                } catch (Operation.DoubleStartException dse) {
                    DpsLog.e(DpsLogCategory.OPERATIONS, dse, "Unexpected DoubleStartException");
                }
            }
            
            return purchaseOp;
        }
    }

    
    /**
     * ContentElement provides no JSON parser of its own and returns null.
     */
    @Override
    public EntityDescriptor jsonToDescriptor(final InputStream jsonBuffer) throws EntityDeliveryServiceParserException {
        return null;
    }

    /**
     * ContentElement has no DAO of its own, so this returns null; queryById reads the per-type
     * DAOs directly instead.
     */
    @Override
    protected Dao<T, String> getInternalDao() throws SQLException {
        return null;
    }
    
    @Override
    protected Object getDatabaseLock() {
        // Logs an error on every call and returns null. Any caller that synchronizes on the result
        // gets a NullPointerException.
        DpsLog.e(DpsLogCategory.DATABASE, "Attempting to get a database lock from an Abstract class: ContentElement");
        return null;
    }

    /**
     * Follows the same type switch as queryById but reads only the ModelObjectCache. A miss
     * returns null, and queryById then falls back to the database.
     */
    private static ContentElement<?> queryByIdFromCache(final String objectId, final String objectType) throws SQLException {
        ContentElement<?> contentElement = null;
        
        switch ( objectType ) {
            case "Article":
                contentElement = ContentElement._modelObjectCache.get( Article.class, objectId);
                break;

            case "FilteredCollection":
                // Only the base collection is looked up in the cache; the filtered collection is
                // then obtained from it. If the base is not cached, the result is null and
                // queryById then loads the base through Entity.queryForId.
                Collection baseCollection = ContentElement._modelObjectCache.get( Collection.class, Collection.getCollectionIdFromFilteredCollectionId(objectId) );
                
                if ( baseCollection != null ) {
                    contentElement = baseCollection.getOrCreateFilteredCollection( objectId );
                }
                
                break;

            case "Collection":
                contentElement = ContentElement._modelObjectCache.get( Collection.class, objectId);
                break;

            case "Banner":
                contentElement = ContentElement._modelObjectCache.get( Banner.class, objectId);
                break;
                
            // Unknown types give null here, and queryById's default case also leaves them null.
            default:
                break;
        }
        
        return contentElement;
    }

}

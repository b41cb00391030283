/*
 * Persists one product's entitlement through ORMLite, keyed by product ID: access ticket,
 * signature, signing key, subscriber data and sources. Objects come either from an
 * EntitlementDescriptor or from the database through the package-private constructor.
 * postConstruct adds an object that has a ticket to the ModelObjectCache, and shouldPostConstruct
 * reports whether that step is still pending. A read/write lock guards field access, while a
 * separate monitor serializes database writes on one instance. The static PersistenceManager must
 * be injected before getDao is first called.
 */
package com.cynovia.sitibv.dpp.russianews.entitlement;

import com.google.common.base.Joiner;
import com.google.common.base.Objects;
import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.persistence.ModelObjectCache;
import com.cynovia.sitibv.dpp.russianews.persistence.PersistenceManager;
import com.cynovia.sitibv.dpp.russianews.persistence.Persistent;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;

/**
 * This class represents an entitlement object obtained from the server.
 */
@DatabaseTable
public class Entitlement implements Persistent
{
    // #region Database
    @Inject
    static PersistenceManager _persistenceManager;
    /**
     * Created lazily by getDao and reused on every later call.
     */
    static Dao<Entitlement, String> _dao = null;

    /**
     * Builds the DAO on first use from the injected PersistenceManager; if
     * Entitlement$$StaticInjection has not run yet, _persistenceManager is null and this throws
     * NullPointerException.
     */
    public static Dao<Entitlement, String> getDao() throws SQLException
    {
        if (_dao == null)
            _dao = _persistenceManager.createDao(Entitlement.class);
        return _dao;
    }

    // #endregion

    // #region Fields
    /**
     * The ID of the product that these entitlements are linked to.
     */
    @DatabaseField(columnName = "productId", id = true)
    private String _productId = null;

    /**
     * A comma separated list of sources.
     */
    @DatabaseField(columnName = "sources")
    private String _sources = null;

    @DatabaseField(columnName = "subscriberId")
    private String _subscriberId = null;

    /**
     * The type of subscriber that this entitlement represents.
     */
    @DatabaseField(columnName = "subscriberType")
    private String _subscriberType = null;

    /**
     * The lifetime of the access ticket. After this time period this entitlement object is no longer valid.
     */
    @DatabaseField(columnName = "duration")
    private long _duration = 0;

    /**
     * The timestamp representing the time when this entitlement object was created.
     */
    @DatabaseField(columnName = "timeStamp")
    private long _timeStamp = 0;

    /**
     * The signed access ticket obtained from the server.
     */
    @DatabaseField(columnName = "accessTicket")
    private String _accessTicket = null;

    /**
     * The signature of the access ticket obtained from the server.
     */
    @DatabaseField(columnName = "signature")
    private String _signature = null;

    /**
     * The identifier of the signing key that was used to generate the signature obtained from the server
     */
    @DatabaseField(columnName = "signingKeyId")
    private String _signingKeyId = null;

    // #endregion

    // #region Threading
    protected final ReentrantReadWriteLock _lock = new ReentrantReadWriteLock();
    /**
     * The getters, isExpired and persist share the read lock; setSources and unpersist take the
     * exclusive write lock.
     */
    protected final Lock _readLock = _lock.readLock();
    protected final Lock _writeLock = _lock.writeLock();

    // #endregion

    private final Object _persistenceLock = new Object();
    /**
     * Starts false, so objects built by ORMLite report shouldPostConstruct as true; it is set once
     * postConstruct caches a ticketed object, or immediately for a null descriptor.
     */
    private boolean _hasPostConstructed = false;

    // #region Constructors
    // Default constructor for ORMLITE
    Entitlement()
    {
    }

    /**
     * Copies every descriptor field, routing sources through setSources so they are stored as one
     * comma-joined column. A null descriptor leaves all fields at their defaults and marks
     * post-construction done, so the empty object is never cached.
     */
    public Entitlement(EntitlementDescriptor entitlementDescriptor)
    {
        if (entitlementDescriptor != null)
        {
            _productId = entitlementDescriptor.productId;
            _subscriberId = entitlementDescriptor.subscriberId;
            _subscriberType = entitlementDescriptor.subscriberType;
            _duration = entitlementDescriptor.duration;
            _timeStamp = entitlementDescriptor.timeStamp;
            _accessTicket = entitlementDescriptor.accessTicket;
            _signature = entitlementDescriptor.signature;
            _signingKeyId = entitlementDescriptor.signingKeyId;

            setSources(entitlementDescriptor.sources);
        }
        else
        {
            _hasPostConstructed = true;
        }
    }

    /**
     * Returns true if this entitlement has an access ticket and false if it is empty
     */
    public boolean isEntitlement()
    {
        // persist, unpersist and postConstruct all do nothing while this is false.
        return _accessTicket != null;
    }

    // #endregion

    // #region Source Accessors

    public void setSources(List<String> sources)
    {
        _writeLock.lock();
        try
        {
            // Null and empty lists both store a null column, so getSources later returns an empty
            // list in either case.
            if (sources == null || sources.isEmpty())
            {
                _sources = null;
            }
            else
            {
                // For example, ["web", "print"] is stored as "web,print"; a source that itself
                // contains a comma comes back as two entries.
                _sources = Joiner.on(',').join(sources);
            }
        }
        finally
        {
            _writeLock.unlock();
        }
    }

    // #endregion

    // #region Accessor Methods
    public String getProductId()
    {
        _readLock.lock();
        try
        {
            return _productId;
        }
        finally
        {
            _readLock.unlock();
        }
    }

    public String getSubscriberId()
    {
        _readLock.lock();
        try
        {
            return _subscriberId;
        }
        finally
        {
            _readLock.unlock();
        }
    }

    public String getSubscriberType()
    {
        _readLock.lock();
        try
        {
            return _subscriberType;
        }
        finally
        {
            _readLock.unlock();
        }
    }

    public String getAccessTicket()
    {
        _readLock.lock();
        try
        {
            return _accessTicket;
        }
        finally
        {
            _readLock.unlock();
        }
    }

    public String getSignature()
    {
        _readLock.lock();
        try
        {
            return _signature;
        }
        finally
        {
            _readLock.unlock();
        }
    }

    public String getSigningKeyId()
    {
        _readLock.lock();
        try
        {
            return _signingKeyId;
        }
        finally
        {
            _readLock.unlock();
        }
    }

    public List<String> getSources()
    {
        _readLock.lock();
        try
        {
            if (_sources != null)
            {
                // Splits the stored string back apart, so "web,print" yields ["web", "print"] and
                // an empty stored string yields one empty entry. Each call returns a new list, so
                // changing it leaves the stored column untouched.
                return Lists.newArrayList(Splitter.on(',').split(_sources));
            }
            return new ArrayList<String>();
        }
        finally
        {
            _readLock.unlock();
        }
    }

    // #endregion

    // #region Object Overrides

    @Override
    public String toString()
    {
        // Returns the raw access ticket, which is null for an empty entitlement.
        return _accessTicket;
    }

    @Override
    public int hashCode()
    {
        // Uses the same two fields as equals, product ID and access ticket, and reads them without
        // taking the lock.
        return Objects.hashCode(_productId, _accessTicket);
    }

    @Override
    public boolean equals(Object obj)
    {
        //noinspection SimplifiableIfStatement
        if (obj instanceof Entitlement)
        {
            Entitlement rhs = (Entitlement) obj;
            // Objects.equal treats two nulls as equal, so two empty entitlements with null product
            // IDs compare equal.
            return Objects.equal(_productId, rhs._productId) && Objects.equal(_accessTicket, rhs._accessTicket);
        }
        return false;
    }

    public boolean isExpired()
    {
        _readLock.lock();
        try
        {
            // Compared against System.currentTimeMillis, so both fields are in milliseconds. With
            // timestamp 1000 and duration 500, time 1500 is still valid and 1501 is expired; the
            // default duration of 0 expires one millisecond after the timestamp.
            return System.currentTimeMillis() - _timeStamp > _duration;
        }
        finally
        {
            _readLock.unlock();
        }
    }

    // #endregion

    // #region Persistent Implementation
    @Override
    public void postConstruct()
    {
        // Only ticketed entitlements are cached and marked done; an empty one stays pending, so
        // shouldPostConstruct keeps returning true for it.
        if (isEntitlement())
        {
            _hasPostConstructed = true;
            // Puts this object into the DAO's object cache under its product ID; the cast throws
            // ClassCastException if that cache is of another type.
            try
            {
                ((ModelObjectCache) getDao().getObjectCache()).silentPut(Entitlement.class, _productId, this);
            }
            catch (SQLException e)
            {
                // A SQL failure is only logged; _hasPostConstructed is already true, so the cache
                // step is not retried.
                DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to add an Entitlement to the ModelObjectCache");
            }
        }
    }

    @Override
    public boolean shouldPostConstruct()
    {
        return !_hasPostConstructed;
    }

    /**
     * Synchronizes the state of this object to the database.
     */
    public void persist()
    {
        if (isEntitlement())
        {
            // The read lock keeps setSources and unpersist from running while createOrUpdate reads
            // the fields. Read locks do not exclude each other, so the _persistenceLock monitor is
            // what stops two persist calls on this object from writing at once.
            _readLock.lock();
            try
            {
                synchronized (_persistenceLock)
                {
                    try
                    {
                        // Inserts or updates the row keyed by _productId; failures are logged and
                        // swallowed, so callers get no signal.
                        getDao().createOrUpdate(this);
                    }
                    catch (SQLException e)
                    {
                        DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to persist entitlement to database");
                    }
                }
            }
            finally
            {
                _readLock.unlock();
            }
        }
    }

    /**
     * Deletes this object from the database.
     */
    public void unpersist()
    {
        if (isEntitlement())
        {
            // The write lock excludes the getters and persist for the whole delete.
            _writeLock.lock();
            try
            {
                synchronized (_persistenceLock)
                {
                    try
                    {
                        // Deletes the row matched by the productId key column.
                        getDao().delete(this);
                    }
                    catch (SQLException e)
                    {
                        DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to remove entitlement from database");
                    }
                }
            }
            finally
            {
                _writeLock.unlock();
            }
        }
    }
    // #endregion
}

/*
 * Persists a pointer from an entity id to the entity's current and latest versions as an ORMLite
 * row, with flags that ask for automatic updating. setLatest records a newly found version and
 * then does one of three things: it promotes that version straight to current, it runs update
 * through the auto-update flags, or it only signals the change. Changes to the versions and flags
 * clear _persisted, dispatch PropertyChange lists through _changedSignal and schedule
 * backgroundPersist. Field access goes through a read-write lock, lazy version loading
 * synchronizes on the loaded flags, and update checks are found or created under _updateCheckLock.
 * postConstruct must run before any change is dispatched.
 */
package com.cynovia.sitibv.dpp.russianews.model.joins;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.model.Collection;
import com.cynovia.sitibv.dpp.russianews.model.Entity;
import com.cynovia.sitibv.dpp.russianews.model.FilteredCollection;
import com.cynovia.sitibv.dpp.russianews.model.Publication;
import com.cynovia.sitibv.dpp.russianews.operation.Operation;
import com.cynovia.sitibv.dpp.russianews.operation.OperationFactory;
import com.cynovia.sitibv.dpp.russianews.operation.OperationOwner;
import com.cynovia.sitibv.dpp.russianews.operation.OperationOwnerDelegate;
import com.cynovia.sitibv.dpp.russianews.operation.update.EntityUpdateCheckOperation;
import com.cynovia.sitibv.dpp.russianews.persistence.ModelObjectCache;
import com.cynovia.sitibv.dpp.russianews.persistence.PersistenceManager;
import com.cynovia.sitibv.dpp.russianews.persistence.Persistent;
import com.cynovia.sitibv.dpp.russianews.signal.PropertyChange;
import com.cynovia.sitibv.dpp.russianews.signal.Signal;
import com.cynovia.sitibv.dpp.russianews.signal.SignalFactory;
import com.cynovia.sitibv.dpp.russianews.utils.ModificationKey;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;

/**
 * References either older/newer version of the same entity
 */
@DatabaseTable
public class UnversionedReference<T extends Entity> implements OperationOwner, Persistent
{
   //region Database Properties
   @DatabaseField(columnName = "entityId", id = true)
   protected String _id;

   /**
    * As foreign fields, only the referenced entity's id is stored, so a row read back holds
    * entities with just their id set until getCurrent or getLatest reloads them.
    */
   @DatabaseField(columnName = "currentVersion", foreign = true)
   private T _currentVersion;

   @DatabaseField(columnName = "latestVersion", foreign = true)
   private T _latestVersion;

   /**
    * Stored auto-update requests; setUpdateCompleted clears both.
    */
   @DatabaseField(columnName = "tryAutoUpdate")
   private boolean _tryAutoUpdate;

   @DatabaseField(columnName = "forceAutoUpdate")
   private boolean _forceAutoUpdate = false;
   //endregion

   private boolean _tryAutoVisibilityUpdate = false;

   /**
    * -1 until setVisibilityExpireTimestamp is called. It is not a column, so it does not survive a
    * reload.
    */
   private long _visibilityExpireTimestamp = -1;

   //region Injected members
   @Inject
   static PersistenceManager _persistenceManager;
   /**
    * Shared by all instances and created on first use by getDao.
    */
   static Dao<UnversionedReference, String> _dao = null;

   @Inject
   BackgroundExecutor _executor;

   @Inject
   OperationFactory _operationFactory;

   @Inject
   SignalFactory _signalFactory;

   /**
    * Serializes createOrUpdate across every instance, not just one reference.
    */
   public static final Object DATABASE_LOCK = new Object();

   /**
    * Lets shouldPostConstruct report true only until postConstruct has run once.
    */
   private boolean _hasPostConstructed = false;
   //endregion

   //region Properties
   protected final ReentrantReadWriteLock _lock = new ReentrantReadWriteLock();
   /**
    * Getters and persist take the read lock, and mutators take the write lock. Because a
    * write-lock holder may also take the read lock, update and setLatest can call the getters
    * while holding the write lock.
    */
   protected final Lock _readLock =_lock.readLock();
   protected final Lock _writeLock = _lock.writeLock();

   /**
    * Null until postConstruct creates it, so update, setLatest and setUpdateCompleted must not
    * dispatch before then.
    */
   protected SignalFactory.SignalImpl<List<PropertyChange<UnversionedReference<T>>>> _changedSignal;

   /**
    * False for a reference read back from storage, so the first getter call swaps the id-only
    * entity for the full row. The public constructor sets both to true because it receives full
    * entities.
    */
   private final AtomicBoolean _hasLoadedCurrent = new AtomicBoolean(false);
   private final AtomicBoolean _hasLoadedLatest = new AtomicBoolean(false);
   /**
    * True when memory matches the stored row; persist's getAndSet lets only one caller write per
    * change.
    */
   private final AtomicBoolean _persisted = new AtomicBoolean(false);
   /**
    * While true, persist skips the database write.
    */
   protected final AtomicBoolean _unpersisted = new AtomicBoolean(false);
   private final OperationOwnerDelegate _operationOwnerDelegate = new OperationOwnerDelegate(null);
   /**
    * Serializes finding and creating update-check operations, so concurrent callers share one
    * check instead of starting two.
    */
   protected final Object _updateCheckLock = new Object();
   /**
    * False for search collections, which makes persist do nothing for them.
    */
   private final boolean _shouldPersist;
   //endregion

   //region DAO
   public static Dao<UnversionedReference, String> getDao() throws SQLException
   {
      // The DAO is made from the injected PersistenceManager once; later calls return the cached
      // one.
      if(_dao == null)
       _dao = _persistenceManager.createDao(UnversionedReference.class);
      return _dao;
   }
   //endregion

   //region Constructors
   UnversionedReference()
   {
      // Used when loading from storage: the row already matches memory, and the version objects
      // are loaded lazily.
      _persisted.set(true);
      _shouldPersist = true;
   }

   public UnversionedReference(String entityId, T currentVersion)
   {
      _id = entityId;
      _currentVersion =  currentVersion;
      // Latest starts equal to current, so canUpdate is false until setLatest supplies a different
      // version.
      _latestVersion = currentVersion;

      _tryAutoUpdate = false;
      _forceAutoUpdate = false;
      _tryAutoVisibilityUpdate = false;

      // Must follow the assignment of _currentVersion, which assignShouldPersist inspects.
      _shouldPersist = assignShouldPersist();

      _hasLoadedCurrent.set(true);
      _hasLoadedLatest.set(true);
   }

   private boolean assignShouldPersist()
   {
      // A Collection whose isSearch() is true gives false; any other entity, including null, gives
      // true.
      return !(_currentVersion instanceof Collection) || !((Collection) _currentVersion).isSearch();
   }
   //endregion

   //region Getters and Setters
   public String getEntityId()
   {
      _readLock.lock();
      try
      {
         return _id;
      }
      finally
      {
         _readLock.unlock();
      }

   }

   public T getCurrent()
   {
      // Synchronizing on the flag lets only one thread load. getAndSet marks the load done before
      // the query runs, so a failed query is logged and not retried, and the id-only entity stays
      // in place.
      synchronized(_hasLoadedCurrent)
      {
         // load the current version from the database (if we can)
         if(!_hasLoadedCurrent.getAndSet(true) && _currentVersion != null)
         {
            try
            {
               // The stored entity is looked up by its id and type and replaces the stub.
               _currentVersion = (T)Entity.queryForId(_currentVersion.getId(), _currentVersion.getType());
            }
            catch(SQLException e)
            {
               DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to load the current version from Database");
            }
         }
      }

      _readLock.lock();
      try
      {
         return _currentVersion;
      }
      finally
      {
         _readLock.unlock();
      }
   }

   /**
    * Uses the same one-time lazy load as getCurrent, but for the latest version.
    */
   public T getLatest()
   {
      synchronized(_hasLoadedLatest)
      {
         // load the latest version from the database (if we can)
         if(!_hasLoadedLatest.getAndSet(true) && _latestVersion != null)
         {
               try
               {
                  _latestVersion = (T)Entity.queryForId(_latestVersion.getId(), _latestVersion.getType());
               }
               catch(SQLException e)
               {
                  DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to load the latest version from Database");
               }
         }
      }

      _readLock.lock();
      try
      {
         return _latestVersion;
      }
      finally
      {
         _readLock.unlock();
      }
   }

   public boolean shouldTryAutoUpdate()
   {
      _readLock.lock();

      try
      {
         return _tryAutoUpdate;
      }
      finally
      {
         _readLock.unlock();
      }
   }

   /**
    * Marks the row dirty without persisting or signalling; a later persist call writes it.
    */
   public void setTryAutoUpdate(boolean shouldTryAutoUpdate)
   {
      _writeLock.lock();
      _tryAutoUpdate = shouldTryAutoUpdate;
      _persisted.set(false);
      _writeLock.unlock();
   }

   public boolean shouldForceAutoUpdate()
   {
      _readLock.lock();

      try
      {
         return _forceAutoUpdate;
      }
      finally
      {
         _readLock.unlock();
      }
   }

   /**
    * Example: if the current version is sideloaded, the request is ignored and the flag keeps its
    * old value. A null current version is still accepted.
    */
   public void setForceAutoUpdate(boolean shouldForceAutoUpdate)
   {
      T current = getCurrent();
      if(current == null || !current.isSideloaded())
      {
         _writeLock.lock();
         _forceAutoUpdate = shouldForceAutoUpdate;
         _persisted.set(false);
         _writeLock.unlock();
      }
   }

   public boolean shouldTryAutoVisibilityUpdate()
   {
      _readLock.lock();
      try
      {
         return _tryAutoVisibilityUpdate;
      }
      finally
      {
         _readLock.unlock();
      }
   }

   /**
    * Not a column, but it still marks the row dirty so the next persist runs.
    */
   public void setTryAutoVisibilityUpdate(boolean shouldTryAutoVisibilityUpdate)
   {
      _writeLock.lock();
      _tryAutoVisibilityUpdate = shouldTryAutoVisibilityUpdate;
      _persisted.set(false);
      _writeLock.unlock();
   }

   /**
    * Returns null if called before postConstruct.
    */
   public Signal<List<PropertyChange<UnversionedReference<T>>>> getChangedSignal()
   {
      return _changedSignal;
   }

   /**
    * Both getters may trigger their lazy load first. Entity equality, not identity, decides the
    * result.
    */
   public boolean canUpdate()
   {
      // can update when the latest version differs from the current one
      return !getCurrent().equals(getLatest());
   }

   /**
    * Returns -1 if no timestamp has been set.
    */
   public long getVisibilityExpireTimestamp()
   {
      _readLock.lock();
      try
      {
         return _visibilityExpireTimestamp;
      }
      finally
      {
         _readLock.unlock();
      }
   }
   //endregion

   //region Public interface
   public void update(boolean userAcknowledged)
   {
      // Proceeds when the user acknowledged the update, when the current version is not a
      // Collection, or when its pin state is NONE. Example: an unacknowledged call on a pinned
      // FilteredCollection does nothing.
      if(userAcknowledged || !(_currentVersion instanceof Collection) || ((FilteredCollection)_currentVersion).isPinStateSet(FilteredCollection.PinState.NONE))
      {
         // The write lock is reentrant, so setLatest can call this while it already holds the
         // lock.
         _writeLock.lock();
         try
         {
            // if there is a latest version then update
            if(canUpdate())
            {
               T oldValue = _currentVersion;
               // Current becomes the same object as latest, so canUpdate turns false until a newer
               // latest arrives.
               _currentVersion = _latestVersion;

               _persisted.set(false);
               // Listeners are notified while the write lock is still held.
               _changedSignal.dispatch(PropertyChange.createList(this, "currentVersion", oldValue, _currentVersion));
               backgroundPersist();
            }
         }
         finally
         {
            _writeLock.unlock();
         }
      }
   }

   /**
    * Set the latest version of an entity
    */
   public void setLatest(T latest)
   {
      _writeLock.lock();
      try
      {
         // Counts as a change when the entities differ, or when their selfHref values differ
         // (null-safely). Example: two equal entities whose selfHref goes from null to non-null
         // still count.
         if(!latest.equals(getLatest()) || (latest.getSelfHref() == null ? getLatest().getSelfHref() != null : !latest.getSelfHref().equals(getLatest().getSelfHref())))
         {
            T oldValue = getLatest();
            _latestVersion = latest;

            _persisted.set(false);

            // update the current version if the latest version has been loaded but the current hasn't been loaded yet
            if(!getLatest().isShell() && getCurrent().isShell())
            {
               // A shell current version takes the loaded latest directly. The auto-update flags
               // are cleared, and a currentVersion change is signalled instead of a latestVersion
               // one.
               T oldCurrent = _currentVersion;
               _currentVersion = _latestVersion;
               setUpdateCompleted();
               _changedSignal.dispatch(PropertyChange.createList(this, "currentVersion", oldCurrent, _currentVersion));
            }
            // if an auto update was requested then update right away
            // since updating doesn't do anything if there isn't a new enough version, then just call the method
            else if(_tryAutoVisibilityUpdate || _tryAutoUpdate || _forceAutoUpdate)
            {
               // Clearing the flags first means one request leads to at most one automatic update.
               // Passing true skips the pin-state check in update.
               setUpdateCompleted();
               update(true);
            }
            else
            {
               // The only branch that reports a latestVersion change to listeners.
               _changedSignal.dispatch(PropertyChange.createList(this, "latestVersion", oldValue, _latestVersion));
            }
            // Scheduled in every branch. If update also schedules a write, persist's getAndSet
            // still writes only once per dirty state.
            backgroundPersist();
         }
      }
      finally
      {
         _writeLock.unlock();
      }
   }

   public void setVisibilityExpireTimestamp(long expireTimestamp)
   {
      _writeLock.lock();
      _visibilityExpireTimestamp = expireTimestamp;
      _writeLock.unlock();
   }
   //endregion

   //region Operation methods
   public EntityUpdateCheckOperation checkForUpdate()
   {
      // A plain check with no top-level or forced-visibility options.
      return checkForUpdate(false, false);
   }

   public EntityUpdateCheckOperation checkForUpdate(boolean isTopLevelCollection, boolean forceVisibilityCheck)
   {
      synchronized(_updateCheckLock)
      {
         // An update check already in progress is returned instead of starting another. A
         // different kind of state-changing operation does not prevent a new check.
         Operation op = getCurrentStateChangingOperation();

         if(op instanceof EntityUpdateCheckOperation)
         {
            return (EntityUpdateCheckOperation)op;
         }

         // The two boolean options are passed only for FilteredCollection checks; publications and
         // other entities ignore them.
         if(getCurrent() instanceof Publication)
         {
            op = _operationFactory.createPublicationUpdateCheckOperation((UnversionedReference<Publication>)this);
         }
         else if(getCurrent() instanceof com.cynovia.sitibv.dpp.russianews.model.FilteredCollection)
         {
            op = _operationFactory.createCollectionUpdateCheckOperation((UnversionedReference<com.cynovia.sitibv.dpp.russianews.model.FilteredCollection>) this, isTopLevelCollection, forceVisibilityCheck);
         }
         else
         {
            op = _operationFactory.createEntityUpdateCheckOperation(this);
         }

         try
         {
            // Runs on the injected executor. A DoubleStartException is logged, and the operation
            // is still returned.
            op.start(_executor);
         }
         catch(Operation.DoubleStartException e)
         {
            DpsLog.e(DpsLogCategory.OPERATIONS, e,"Unexpected DoubleStartException");
         }

         return (EntityUpdateCheckOperation)op;
      }
   }

   public EntityUpdateCheckOperation checkForVisibility()
   {
      synchronized(_updateCheckLock)
      {
         // Only FilteredCollection references have visibility checks; all others get null.
         if(getCurrent() instanceof com.cynovia.sitibv.dpp.russianews.model.FilteredCollection)
         {
            Operation op = getOrCreateCollectionVisibilityCheckOperation();

            // The found or newly created operation is resumed here, not started with the executor.
            op.resume();

            return (EntityUpdateCheckOperation) op;
         }
         else
         {
            return null;
         }
      }
   }

   private EntityUpdateCheckOperation getOrCreateCollectionVisibilityCheckOperation()
   {
      synchronized(_updateCheckLock)
      {
         // Scans every registered operation, not just the state-changing one, and reuses the first
         // update check it finds. Nested synchronization on the same monitor is allowed because
         // Java monitors are reentrant.
         Map<String, Operation<?>> operations = getCurrentOperations();

         for(Operation<?> operation : operations.values())
         {
            if(operation instanceof EntityUpdateCheckOperation)
            {
               return (EntityUpdateCheckOperation) operation;
            }
         }

         return _operationFactory.createCollectionVisibilityCheckOperation((UnversionedReference<com.cynovia.sitibv.dpp.russianews.model.FilteredCollection>) this);
      }
   }

   /**
    * Each stored flag that was set is cleared, signalled as a change from true to false, and
    * marked dirty. The visibility flag is cleared without a signal.
    */
   public void setUpdateCompleted()
   {
      _writeLock.lock();

      try
      {
         if(_tryAutoUpdate)
         {
            _tryAutoUpdate = false;
            _changedSignal.dispatch(PropertyChange.createList(this, "tryAutoUpdate", true, _tryAutoUpdate));
            _persisted.set(false);
         }

         if(_forceAutoUpdate)
         {
            _forceAutoUpdate = false;
            _changedSignal.dispatch(PropertyChange.createList(this, "forceAutoUpdate", true, _forceAutoUpdate));
            _persisted.set(false);
         }

         if(_tryAutoVisibilityUpdate)
         {
            _tryAutoVisibilityUpdate = false;
         }
      }
      finally
      {
         _writeLock.unlock();
      }
   }
   //endregion

   //region OperationOwner interface
   public Map<String, Operation<?>> getCurrentOperations()
   {
      // These OperationOwner methods pass straight through to the delegate that tracks this
      // reference's operations.
      return _operationOwnerDelegate.getCurrentOperations();
   }

   @Override
   public Operation<?> getCurrentStateChangingOperation()
   {
      return _operationOwnerDelegate.getCurrentStateChangingOperation();
   }

   @Override
   public void registerOperation(Operation<?> operation)
   {
      _operationOwnerDelegate.registerOperation(operation);
   }

   @Override
   public void operationComplete(Operation<?> operation)
   {
      _operationOwnerDelegate.operationComplete(operation);
   }

   @Override
   public boolean validateKey(ModificationKey key)
   {
      return _operationOwnerDelegate.validateKey(key);
   }
   //endregion

   //region Persistent interface
   @Override
   public boolean shouldPostConstruct()
   {
      // Returns true until postConstruct has run.
      return !_hasPostConstructed;
   }

   @Override
   public void postConstruct()
   {
      _hasPostConstructed = true;
      // The signal must exist before the cache entry makes this object reachable to other code.
      _changedSignal = _signalFactory.createSignal();

      // add the reference to the in-memory cache
      try
      {
         ((ModelObjectCache) getDao().getObjectCache()).silentPut(UnversionedReference.class, getEntityId(), this);
      }
      catch(SQLException e)
      {
         // A cache failure is only logged; the reference stays usable and is still persisted.
         DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to add an UnversionedReference to the ModelObjectCache");
      }

      // For a reference read back from storage, _persisted is already true, so no write happens
      // until something changes.
      backgroundPersist();
   }

   public void persist() throws SQLException
   {
      if(_shouldPersist)
      {
         _readLock.lock();
         try
         {
            // The getAndSet claims the write, so of several concurrent callers only one reaches
            // createOrUpdate.
            if(!_persisted.getAndSet(true) && !_unpersisted.get())
            {
               try
               {
                  synchronized(DATABASE_LOCK)
                  {
                     getDao().createOrUpdate(this);
                  }
               }
               catch(SQLException e)
               {
                  // Resetting the flag lets a later persist retry the write; the exception still
                  // goes to the caller.
                  _persisted.set(false);
                  throw e;
               }

               DpsLog.d(DpsLogCategory.DATABASE, "%s %s@%s persisted.", getClass().getSimpleName(), _id, Integer.toHexString(hashCode()));
            }
         }
         finally
         {
            _readLock.unlock();
         }
      }
   }

   public void backgroundPersist()
   {
      // Runs on the executor; a failed persist is logged here and not rethrown.
      _executor.execute(new Runnable()
      {
         @Override
         public void run()
         {
            try
            {
               persist();
            }
            catch(SQLException e)
            {
               DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to persist content [%s]", UnversionedReference.this);
            }
         }
      });
   }
   //endregion
}

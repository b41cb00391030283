/*
 * A persisted record per collection that holds its id, pin state, last access time, storage roots,
 * download flags and content visibility map and hash. The temp root, root and local storage id are
 * filled lazily, and both roots are named after the storage id. Each setter, and each lazy fill
 * that creates a value, clears the _persisted flag. persist then writes the row once per change,
 * under DATABASE_LOCK, unless the object is a search or has been deleted. postConstruct needs the
 * injected signal factory and executor, and getDao needs the static PersistenceManager to be
 * injected first.
 */
package com.cynovia.sitibv.dpp.russianews.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.model.vo.CollectionDescriptor;
import com.cynovia.sitibv.dpp.russianews.persistence.ModelObjectCache;
import com.cynovia.sitibv.dpp.russianews.persistence.PersistenceManager;
import com.cynovia.sitibv.dpp.russianews.persistence.Persistent;
import com.cynovia.sitibv.dpp.russianews.signal.PropertyChange;
import com.cynovia.sitibv.dpp.russianews.signal.SignalFactory;
import com.cynovia.sitibv.dpp.russianews.utils.PrimitiveUtils;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;

import java.io.File;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;

/**
 * Persisted data for collections
 */
//@formatter:off
@DatabaseTable
//@formatter:on
public class FilteredCollectionData implements Persistent
{
	/**
	 * Created on the first getDao call and shared by all instances.
	 */
	static Dao<FilteredCollectionData, String> _dao = null;
	/**
	 * Serialises database writes across all instances; in this class persist uses it around
	 * createOrUpdate.
	 */
	public static final Object DATABASE_LOCK = new Object();

	@Inject static PersistenceManager _persistenceManager;
	public static Dao<FilteredCollectionData, String> getDao() throws SQLException
	{
		// If the static injection has not run yet, _persistenceManager is null here and this
		// throws NullPointerException.
		if (_dao == null)
		{
			_dao = _persistenceManager.createDao(FilteredCollectionData.class);
		}
		return _dao;
	}

	// flag used to ensure we call postConstruct only when we create the object new from DB
	private boolean _hasPostConstructed = false;
	protected SignalFactory.SignalImpl<List<PropertyChange<FilteredCollectionData>>> _changedSignal;

	/**
	 * The lazy getters and persist take only the read lock, which several threads can hold at
	 * once. The per-flag monitors below are what serialise each lazy fill.
	 */
	protected final ReentrantReadWriteLock _lock = new ReentrantReadWriteLock();
	protected final Lock _readLock = _lock.readLock();
	protected final Lock _writeLock = _lock.writeLock();

	/**
	 * persist sets it back with getAndSet, so only one caller writes the row for a given change.
	 */
	private final AtomicBoolean _persisted = new AtomicBoolean(false); // is the current state already persisted?
	protected final AtomicBoolean _unpersisted = new AtomicBoolean(false); // was this element deleted?

	/**
	 * Each flag lets its getter compute a default at most once; a later set to null is returned as
	 * null and is not recomputed.
	 */
	private final AtomicBoolean _haveLoadedTempRoot = new AtomicBoolean(false);
	private final AtomicBoolean _haveLoadedRoot = new AtomicBoolean(false);
	private final AtomicBoolean _haveLoadedLocalStorageId = new AtomicBoolean(false);

	@Inject BackgroundExecutor _executor;
	@Inject SignalFactory _signalFactory;

	@DatabaseField(columnName = "collectionId", id = true)
	private String _collectionId = null;

	@DatabaseField(columnName = "pinState")
	protected int _pinState = FilteredCollection.PinState.NONE.mask;

	@DatabaseField(columnName = "lastAccessedTime")
	protected long _lastAccessedTime;

	@DatabaseField(columnName = "tempRoot", dataType = DataType.SERIALIZABLE )
	protected File _tempRoot = null;

	@DatabaseField(columnName = "localRoot", dataType = DataType.SERIALIZABLE )
	protected File _root = null;

	@DatabaseField(columnName = "downloadFlags")
	protected int _downloadFlags = FilteredCollection.DownloadPart.NOTHING.mask;

	/**
	 * Stored as one serialised value; it stays null when the descriptor had no content visibility
	 * response.
	 */
	@DatabaseField(columnName = "visibilityMap", dataType = DataType.SERIALIZABLE)
	private HashMap<String, Boolean> _visibilityMap = null;

	@DatabaseField(columnName = "visibilityHash")
	private String _visibilityHash = null;

	@DatabaseField(columnName = "localStorageId")
	protected String _localStorageId;

	/**
	 * Search collections are never written to the database, because persist returns at once for
	 * them.
	 */
	private final boolean _isSearch;


	/**
	 * Used for rows loaded from the database and by the injection adapter. The storage id may then
	 * come from the column, and getLocalStorageId generates one only if that column was null.
	 */
	@SuppressWarnings("UnusedDeclaration") FilteredCollectionData()
	{
		_persisted.set(true); // loaded from the database, so nothing to persist yet
		_isSearch = false;
	}

	/**
	 * A new collection gets a fresh random storage id marked as loaded, and _persisted stays
	 * false, so its first persist writes the row.
	 */
	public FilteredCollectionData(CollectionDescriptor collectionDescriptor)
	{
		_collectionId = FilteredCollection.generateId(collectionDescriptor);
		if (null != collectionDescriptor.contentVisibilityResponse)
		{
			_visibilityHash = collectionDescriptor.contentVisibilityResponse.hash;
			_visibilityMap = collectionDescriptor.contentVisibilityResponse.contentVisibilityMap;
		}
		_localStorageId = UUID.randomUUID().toString();
		_haveLoadedLocalStorageId.set(true);
		_isSearch = PrimitiveUtils.safeAssign(collectionDescriptor.isSearch);
	}

	public String getCollectionId()
	{
		return _collectionId;
	}

	public String getVisibilityHash()
	{
		return _visibilityHash;
	}

	public HashMap<String, Boolean> getVisibilityMap()
	{
		return _visibilityMap;
	}

	/**
	 * Returns the pin state flag
	 * @return the pin state flag
	 */
	public int getPinState()
	{
		return _pinState;
	}

	/**
	 * Returns the last-accessed time of the collection
	 * @return last accessed time
	 */
	public long getLastAccessedTime()
	{
		return _lastAccessedTime;
	}

	public File getTempRoot()
	{
		_readLock.lock();
		try
		{
			synchronized (_haveLoadedTempRoot)
			{
				// Only the first call checks for a missing value; getAndSet runs inside the
				// monitor, so two threads cannot both create a default.
				if ( !_haveLoadedTempRoot.getAndSet(true) )
				{
					if (null == _tempRoot)
					{
						// Prefers the external cache dir; Android returns null when shared storage
						// is unavailable, so the internal cache dir is used instead.
						File root = MainApplication.getAppContext().getExternalCacheDir();
						if ( root == null )
						{
							DpsLog.w(DpsLogCategory.DATABASE, "getExternalCacheDir returns null");
							root = MainApplication.getAppContext().getCacheDir();
						}
						// For example, a cache dir plus storage id "abc" gives the folder
						// cache/abc.
						_tempRoot = new File(root, getLocalStorageId());
						_persisted.set(false);
					}
				}
				return _tempRoot;
			}
		}
		finally
		{
			_readLock.unlock();
		}
	}

	public String getLocalStorageId()
	{
		_readLock.lock();
		try
		{
			synchronized (_haveLoadedLocalStorageId)
			{
				if (!_haveLoadedLocalStorageId.getAndSet(true))
				{
					if (null == _localStorageId)
					{
						_localStorageId = UUID.randomUUID().toString();
						_persisted.set(false);
					}
				}
				return _localStorageId;
			}
		}
		finally
		{
			_readLock.unlock();
		}
	}

	public File getRoot()
	{
		_readLock.lock();
		try
		{
			synchronized (_haveLoadedRoot)
			{
				if (!_haveLoadedRoot.getAndSet(true))
				{
					if (null == _root)
					{
						// If this returns null, File(null, id) is just the relative path id.
						File baseRoot = MainApplication.getAppContext().getExternalFilesDir(null);
						_root = new File(baseRoot, getLocalStorageId());
						_persisted.set(false);
					}
				}
				return _root;
			}
		}
		finally
		{
			_readLock.unlock();
		}
	}

	/**
	 * Returns the download flag, masked to the {@code DownloadPart} values
	 * @return the download flags
	 */
	public int getDownloadFlags()
	{
		return _downloadFlags;
	}

	/**
	 * Set the pin state flag.
	 * This should be called with a flag from FilteredCollection.PinState
	 * @param pinState the flag
	 */
	public void setPinState(int pinState)
	{
		// Setters take no lock; clearing the flag makes the next persist write the new value.
		_pinState = pinState;
		_persisted.set(false);
	}

	/**
	 * Sets the last-accessed time of the collection
	 */
	public void setLastAccessedTime(long lastAccessedTime)
	{
		_lastAccessedTime = lastAccessedTime;
		_persisted.set(false);
	}

	public void setTempRoot(File tempRoot)
	{
		_tempRoot = tempRoot;
		_persisted.set(false);
	}

	public void setLocalStorageId(String localStorageId)
	{
		_localStorageId = localStorageId;
		_persisted.set(false);
	}

	public void setRoot(File root)
	{
		_root = root;
		_persisted.set(false);
	}

	/**
	 * Set the masked download part flags.
	 * This should be called with flags from FilteredCollection.DownloadPart
	 * @param downloadFlags the download flags
	 */
	public void setDownloadFlags(int downloadFlags)
	{
		_downloadFlags = downloadFlags;
		_persisted.set(false);
	}

//***** PERSISTENCE HOOKS *****//

	@Override
	public boolean shouldPostConstruct()
	{
		// True until postConstruct has run once on this instance.
		return ! _hasPostConstructed;
	}

	@Override
	public void postConstruct()
	{
		// The signal is created first, the object is then registered in the object cache under its
		// collection id without notifying anyone, and finally a background persist is scheduled.
		_hasPostConstructed = true;
		_changedSignal = _signalFactory.createSignal();
		try
		{
			//noinspection unchecked
			((ModelObjectCache) getDao().getObjectCache()).silentPut(FilteredCollectionData.class, _collectionId, this);
		}
		catch (SQLException e)
		{
			DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to add an FilteredCollectionData to the ModelObjectCache");
		}

		// For a row just loaded from the database this writes nothing, unless a lazy getter or
		// setter has cleared the flag in the meantime.
		backgroundPersist();
	}

	public void persist() throws SQLException
	{
		if ( ! _isSearch )
		{
			_readLock.lock();

			try
			{
				// getAndSet claims the write, so concurrent callers see true and skip it.
				if (!_persisted.getAndSet(true))
				{
					// A deleted object is not re-created, but the flag stays set, so later calls
					// also skip.
					if ( ! _unpersisted.get() )
					{
						try
						{
							synchronized (DATABASE_LOCK)
							{
								getDao().createOrUpdate(this);
							}
						}
						catch (SQLException e)
						{
							// Restores the dirty flag so that a later persist retries before the
							// exception is rethrown.
							_persisted.set(false);
							throw e;
						}
						DpsLog.d
								(
										DpsLogCategory.DATABASE,
										"%s %s@%s persisted.",
										getClass().getSimpleName(),
										_collectionId,
										Integer.toHexString(hashCode())
								);
					}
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
		_executor.execute
				(
						new Runnable()
						{
							@Override
							public void run()
							{
								try
								{
									persist();
								}
								catch (SQLException e)
								{
									DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to persist content [%s]", this);
								}
							}
						}
				);
	}
}

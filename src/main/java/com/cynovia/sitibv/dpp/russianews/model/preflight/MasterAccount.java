/*
 * Stores an account's id, title, permission list and publication list as one database row, saving
 * both lists as serialized values. A DAO shared by all instances comes from the statically
 * injected persistence manager. postConstruct registers the instance in the DAO's object cache.
 * persist writes the row once under a class-wide lock and retries only after a failed write, while
 * backgroundPersist hands that work to the injected executor.
 */
package com.cynovia.sitibv.dpp.russianews.model.preflight;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.persistence.ModelObjectCache;
import com.cynovia.sitibv.dpp.russianews.persistence.PersistenceManager;
import com.cynovia.sitibv.dpp.russianews.persistence.Persistent;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;

@DatabaseTable
public class MasterAccount implements Persistent, Comparable<MasterAccount>
{
	//
	//	Fields
	//

	@Inject static PersistenceManager _persistenceManager;
	@Inject BackgroundExecutor _executor;
	/**
	 * Shared by all instances; it stays null until getDao first builds it, then the same DAO is
	 * reused.
	 */
	static Dao<MasterAccount, String> _dao = null;

	public static final Object DATABASE_LOCK = new Object();

	protected final ReentrantReadWriteLock _lock = new ReentrantReadWriteLock();
	protected final Lock _readLock = _lock.readLock();
	protected final Lock _writeLock = _lock.writeLock();
	private boolean _hasPostConstructed = false;
	/**
	 * Set as soon as a write starts and left true after success; it is reset to false only when
	 * the write throws, so a later persist can try again.
	 */
	protected final AtomicBoolean _persisted = new AtomicBoolean(false);
	private final AtomicBoolean _unpersisted = new AtomicBoolean(false);

	@DatabaseField(columnName = "id", id = true) private String _id;
	@DatabaseField(columnName = "title") private String _title;
	@DatabaseField(columnName = "permissions", dataType = DataType.SERIALIZABLE) private ArrayList<String> _permissions;
	@DatabaseField(columnName = "publications", dataType = DataType.SERIALIZABLE) private ArrayList<PreflightPublication> _publications;

	//
	//	Static Methods
	//

	public static Dao<MasterAccount, String> getDao() throws SQLException
	{
		if (_dao == null)
		{
			// Relies on static injection having set _persistenceManager; if that field is still
			// null, this call throws a NullPointerException.
			_dao = _persistenceManager.createDao(MasterAccount.class);
		}

		return _dao;
	}

	//
	//	Constructors
	//

	public MasterAccount()
	{
		//	no-arg constructor used by ORMLite and the injector
	}

	public MasterAccount(String xId, String xTitle, ArrayList<String> xPermissions, ArrayList<PreflightPublication> xPublications)
	{
		_id = xId;
		_title = xTitle;
		_permissions = xPermissions;
		_publications = xPublications;
	}

	//
	//	Getters and Setters
	//

	public String getTitle()
	{
		return _title;
	}

	public List<String> getPermissions()
	{
		return _permissions;
	}

	public List<PreflightPublication> getPublications()
	{
		return _publications;
	}

	//
	//	Public Methods
	//

	@Override
	public void postConstruct()
	{
		// The flag is set before the cache insert, so a failed insert is logged but not retried by
		// a later postConstruct call; the cast expects the DAO's object cache to be a
		// ModelObjectCache.
		_hasPostConstructed = true;

		//
		//	add this instance to the DAO's ModelObjectCache
		//

		try
		{
			((ModelObjectCache) getDao().getObjectCache()).silentPut(MasterAccount.class, _id, this);
		}
		catch (SQLException e)
		{
			DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to add an MasterAccount to the ModelObjectCache");
		}
	}

	@Override
	public boolean shouldPostConstruct()
	{
		return (!_hasPostConstructed);
	}

	public void persist() throws SQLException
	{
		_readLock.lock();

		try
		{
			// Several threads may hold the read lock at once, but getAndSet lets only the first
			// caller through; later calls return without writing.
			if ((!_persisted.getAndSet(true)) && (!_unpersisted.get()))
			{
				synchronized (DATABASE_LOCK)
				{
					try
					{
						getDao().createOrUpdate(this);
					}
					catch (SQLException e)
					{
						_persisted.set(false);
						throw e;
					}
				}

				DpsLog.d(DpsLogCategory.DATABASE, "%s %s@%s persisted.", getClass().getSimpleName(), _id, Integer.toHexString(hashCode()));
			}
		}
		finally
		{
			_readLock.unlock();
		}
	}

	public void backgroundPersist()
	{
		// _executor is filled only by member injection, so an account built with the four-argument
		// constructor must be injected before this call; SQL failures are logged, not thrown to
		// the caller.
		_executor.execute(new Runnable()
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
					DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to persist account [%s]", _id);
				}
			}
		});
	}

	//
	//	Implements Comparable<MasterAccount>
	//

	@Override
	public int compareTo(MasterAccount another)
	{
		// Compares titles without regard to case, so "apple" sorts before "Banana"; a null title
		// on either side throws a NullPointerException.
		return _title.compareToIgnoreCase(another._title);
	}
}

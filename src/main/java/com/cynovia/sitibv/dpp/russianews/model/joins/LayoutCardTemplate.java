/*
 * Stores one link row between a Layout and a CardTemplate, with the pair of foreign keys indexed
 * together and unique as a combination. Rows read by the ORM hold foreign objects that carry only
 * an id; the two getters replace each one with a full query result on first use, guarded by the
 * instance read/write lock and a per-field flag. After post-construction, the link listens to its
 * card template and invalidates the layout when the template's width or height changes. persist()
 * writes a newly built link once.
 */
package com.cynovia.sitibv.dpp.russianews.model.joins;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.model.CardTemplate;
import com.cynovia.sitibv.dpp.russianews.model.Layout;
import com.cynovia.sitibv.dpp.russianews.persistence.PersistenceManager;
import com.cynovia.sitibv.dpp.russianews.persistence.Persistent;
import com.cynovia.sitibv.dpp.russianews.signal.PropertyChange;
import com.cynovia.sitibv.dpp.russianews.signal.Signal;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;

@DatabaseTable
@SuppressWarnings("UnusedDeclaration")
public class LayoutCardTemplate implements Persistent
{
    @Inject
    static PersistenceManager _persistenceManager;
    /**
     * Created on the first getDao call and reused afterwards; the null check is not synchronized.
     */
    static Dao<LayoutCardTemplate, Integer> _dao = null;
    /**
     * Held by persist() around each DAO write.
     */
    public static final Object DATABASE_LOCK = new Object();

    public static Dao<LayoutCardTemplate, Integer> getDao() throws SQLException
    {
        if (_dao == null)
        {
            _dao = _persistenceManager.createDao(LayoutCardTemplate.class, Integer.class);
        }

        return _dao;
    }

    //Instance level stuff
    @DatabaseField(generatedId = true)
    private int _id;
    private boolean _hasPostConstructed = false;
    protected final ReentrantReadWriteLock _lock = new ReentrantReadWriteLock();
    protected final Lock _readLock = _lock.readLock();
    protected final Lock _writeLock = _lock.writeLock();

    /**
     * Together with the card template column this forms the unique combo, so a second row with the
     * same layout and card template is rejected by the database.
     */
    @DatabaseField(columnName = "layoutId", foreign = true, indexName = "queryIndex", uniqueCombo = true)
    private Layout _layout;
    /**
     * Each lazy-load flag starts false so the first getter call queries the full object; the
     * public constructor sets both flags to true because the passed objects are already complete.
     */
    private AtomicBoolean _hasLoadedLayout = new AtomicBoolean(false);

    @DatabaseField(columnName = "cardTemplateId", foreign = true, indexName = "queryIndex", uniqueCombo = true)
    private CardTemplate _cardTemplate;
    private AtomicBoolean _hasLoadedCardTemplate = new AtomicBoolean(false);

    //constructor for ORM Lite to use only.
    @SuppressWarnings("UnnecessaryThis")
    LayoutCardTemplate()
    {
        // Rows loaded by the ORM already exist, so marking them persisted makes persist() write
        // nothing for them.
        _persisted.set(true);
    }

    public LayoutCardTemplate(Layout layout, CardTemplate cardTemplate)
    {
        _layout = layout;
        _cardTemplate = cardTemplate;

        _hasLoadedLayout.set(true);
        _hasLoadedCardTemplate.set(true);
    }

    public Layout getLayout()
    {
        if (!_hasLoadedLayout.get())
        {
            _writeLock.lock();
            try
            {
                // getAndSet rechecks under the write lock, so when two threads race past the outer
                // check only one runs the query. The flag stays true even if the query fails, so
                // no later call retries.
                if (!_hasLoadedLayout.getAndSet(true) && _layout != null)
                {
                    synchronized (Layout.DATABASE_LOCK)
                    {
                        try
                        {
                            // queryForId returns null when no row has that id, and the field then
                            // becomes null.
                            _layout = Layout.getDao().queryForId(_layout.getId());
                        } catch (SQLException e)
                        {
                            // On failure the field keeps the id-only object and is returned as is.
                            DpsLog.e(DpsLogCategory.DATABASE, e, "Problem loading Layout reference");
                        }
                    }
                }
            } finally
            {
                _writeLock.unlock();
            }
        }

        _readLock.lock();
        try
        {
            return _layout;
        } finally
        {
            _readLock.unlock();
        }
    }

    public CardTemplate getCardTemplate()
    {
        if (!_hasLoadedCardTemplate.get())
        {
            _writeLock.lock();
            try
            {
                // Same one-time load as getLayout, but under the CardTemplate lock; a failed query
                // leaves the id-only template in place for good.
                if (!_hasLoadedCardTemplate.getAndSet(true) && _cardTemplate != null)
                {
                    synchronized (CardTemplate.DATABASE_LOCK)
                    {
                        try
                        {
                            _cardTemplate = CardTemplate.getDao().queryForId(_cardTemplate.getId());
                        } catch (SQLException e)
                        {
                            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to load CardTemplate from Database");
                        }
                    }
                }
            } finally
            {
                _writeLock.unlock();
            }
        }

        _readLock.lock();
        try
        {
            return _cardTemplate;
        } finally
        {
            _readLock.unlock();
        }
    }

    @Override
    public boolean shouldPostConstruct()
    {
        // True until postConstruct has run once on this instance.
        return !_hasPostConstructed;
    }

    @Override
    public void postConstruct()
    {
        _hasPostConstructed = true;
        // getCardTemplate runs the lazy load first, so the handler is attached to the fully loaded
        // template, not the id-only one.
        getCardTemplate().getChangedSignal().add(_cardTemplateChangeHandler);
    }


    /**
     * Starts true for ORM-loaded rows (set in the no-argument constructor) and false for links
     * built in code until their first successful write.
     */
    private AtomicBoolean _persisted = new AtomicBoolean(false);
    /**
     * Once set, persist() never writes, even on a first call.
     */
    protected final AtomicBoolean _unpersisted = new AtomicBoolean(false);

    /*
     * Persists this entity to the database or throws an SQLException.
     */

    public void persist() throws SQLException
    {
        _readLock.lock();
        try
        {
            // Writes at most once per instance. If createOrUpdate throws, the flag is put back and
            // a later call retries. Nothing is written once _unpersisted is set.
            if (!_persisted.getAndSet(true))
            {
                if (!_unpersisted.get())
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
                        _persisted.set(false);
                        throw e;
                    }
                }
            }
        } finally
        {
            _readLock.unlock();
        }
    }

    /**
     * Receives each batch of property changes from the card template; any entry named width or
     * height invalidates the layout, so a batch with both invalidates it twice.
     */
    private Signal.Handler<List<PropertyChange<CardTemplate>>> _cardTemplateChangeHandler =
            new Signal.Handler<List<PropertyChange<CardTemplate>>>()
            {
                @Override
                public void onDispatch(List<PropertyChange<CardTemplate>> data)
                {
                    for (PropertyChange<CardTemplate> change : data)
                    {
                        // getLayout may itself query the database here if the layout has not been
                        // loaded yet.
                        if (change.getPropertyName().equals("width") || change.getPropertyName().equals("height"))
                        {
                            //Invalidate the layout when the card template size changes.
                            getLayout().invalidate();
                        }
                    }
                }
            };
}

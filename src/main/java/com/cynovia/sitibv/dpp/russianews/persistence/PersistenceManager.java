package com.cynovia.sitibv.dpp.russianews.persistence;

import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Hands out the ORMLite DAOs of the model classes. Each DAO works on the database that
 * {@link ApplicationOpenHelper} opens, creates its table there on first use, and shares the
 * application's {@link ModelObjectCache}, so one row is one object across the whole app.
 */
@Singleton
public class PersistenceManager {

    @Inject ApplicationOpenHelper _openHelper;
    @Inject ModelObjectCache _modelObjectCache;

    @Inject
    public PersistenceManager() {
    }

    /**
     * DAO for a table whose id column is a String.
     */
    public <T> Dao<T, String> createDao(Class<T> clazz) throws SQLException {
        return createDao(clazz, String.class);
    }

    /**
     * DAO for the table of an {@link com.cynovia.sitibv.dpp.russianews.model.Entity} subclass. Its
     * ids are Strings of the form entityType + "::::" + selfHref, and entityType names the type,
     * e.g. "Article".
     */
    public <T> Dao<T, String> createDao(Class<T> clazz, String entityType) throws SQLException {
        Dao<T, String> dao = createDao(clazz, String.class);
        DpsLog.d(DpsLogCategory.DATABASE, "DAO ready for %s entities", entityType);
        return dao;
    }

    /**
     * DAO for a table whose id column is of type idClass. The table is created if it does not exist
     * yet.
     */
    public synchronized <T, ID> Dao<T, ID> createDao(Class<T> clazz, Class<ID> idClass) throws SQLException {
        ConnectionSource connectionSource = _openHelper.getConnectionSource();
        TableUtils.createTableIfNotExists(connectionSource, clazz);

        Dao<T, ID> dao = DaoManager.createDao(connectionSource, clazz);
        dao.setObjectCache(_modelObjectCache);
        return dao;
    }

    /**
     * Deletes every row of the class's table and forgets its cached objects.
     */
    public <T> void clearTable(Class<T> clazz) throws SQLException {
        TableUtils.clearTable(_openHelper.getConnectionSource(), clazz);
        _modelObjectCache.clear(clazz);
    }
}

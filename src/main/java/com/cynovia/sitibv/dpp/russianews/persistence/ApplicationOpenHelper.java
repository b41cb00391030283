package com.cynovia.sitibv.dpp.russianews.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.field.DataPersisterManager;
import com.j256.ormlite.support.ConnectionSource;
import com.cynovia.sitibv.dpp.russianews.R;
import com.cynovia.sitibv.dpp.russianews.persistence.datatypes.OperationType;

import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * @brief Object Mapper base
 */
@Singleton
public class ApplicationOpenHelper extends OrmLiteSqliteOpenHelper
{
	private static final String DATABASE_NAME = "com.cynovia.sitibv.dpp.russianews.db";
    /**
     * Raising this makes SQLite call onUpgrade with the stored and new version on the next open of
     * an existing database.
     */
    private static final int DATABASE_VERSION = 29;

    /**
     * Static, so it counts constructions across the whole process, not per graph.
     */
    private static final AtomicInteger _instanceCount = new AtomicInteger(0);

    @Inject UpgradeHelper _upgradeHelper;

    @Inject
    public ApplicationOpenHelper(Context context)
    {
        // Last argument is the raw resource id of the ORMLite table configuration
        super(context, DATABASE_NAME, null, DATABASE_VERSION, R.raw.ormlite_config);
        // A second construction undoes its own increment before throwing, so the count stays at 1
        // and the first instance stays usable.
        if(ApplicationOpenHelper._instanceCount.incrementAndGet() != 1)
        {
        	ApplicationOpenHelper._instanceCount.decrementAndGet();
        	throw new IllegalStateException("Only one instance of ApplicationOpenHelper should exist. Use Dagger Injection!");
        }
        // Registered here so OperationType fields can be mapped before any DAO is created.
        DataPersisterManager.registerDataPersisters(OperationType.getSingleton());
    } // public ApplicationOpenHelper(Context)
    
    /**
     * Creates no tables; a fresh database gets only what the superclass sets up.
     */
    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource source)
    {
    } // public void onCreate(SQLiteDatabase db, ConnectionSource source)

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion)
    {
        // _upgradeHelper is field-injected after the constructor, so it is only set once injection
        // has run.
        _upgradeHelper.upgradeDatabase(db, oldVersion, newVersion);
    } // public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion)
} // public class ApplicationOpenHelper extends OrmLiteSqliteOpenHelper

/*
 * Fills the unversionedreference table with one row per distinct entityId in the publication and
 * collection tables. Both currentVersion and latestVersion point at the id of that entity's most
 * recently published row. The table is created first if it is absent, and each source table is
 * skipped when it does not exist.
 */
package com.cynovia.sitibv.dpp.russianews.persistence.upgrades;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cynovia.sitibv.dpp.russianews.persistence.UpgradeHelper;

/**
 * Populates the 'unversionedreference' table with the most recent version of each applicable entity.
 *
 */
public class UnversionedReferenceUpgrade {

    /**
     * Populates the 'unversionedreference' table with the most recent version of each applicable entity.
     *
     * @param database The database.
     */
    public static void execute(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE IF NOT EXISTS `unversionedreference` (`entityId` VARCHAR , `currentVersion` VARCHAR , `latestVersion` VARCHAR , PRIMARY KEY (`entityId`) );");

        upgradeTable(database, "publication");
        upgradeTable(database, "collection");
    }

    private static void upgradeTable(SQLiteDatabase database, String tableName){
        if(UpgradeHelper.tableExists(database, tableName)) {
            Cursor unversionedEntityIdCursor = null;
            try {
                // The first argument requests DISTINCT, so each entityId is visited once even when
                // many versioned rows share it.
                unversionedEntityIdCursor = database.query(true, tableName, new String[]{"entityId"}, null, null, null, null, null, null);
                while (unversionedEntityIdCursor.moveToNext()) {
                    String unversionedEntityId = unversionedEntityIdCursor.getString(0);

                    Cursor versionedEntityCursor = null;
                    try {
                        // Sorting by published in descending order puts the newest version in the
                        // first row, which is the only row read.
                        versionedEntityCursor = database.query(false, tableName, new String[]{"id", "published"}, "`entityId` = ?", new String[]{unversionedEntityId}, null, null, "published DESC", null);
                        versionedEntityCursor.moveToFirst();

                        String latestVersionedEntityId = versionedEntityCursor.getString(0);

                        // entityId is the primary key, so this plain INSERT expects that no row
                        // for that id exists yet, either from an earlier run or from the other
                        // source table.
                        database.execSQL("INSERT INTO  `unversionedreference` (`entityId`, `currentVersion`, `latestVersion`) VALUES (?, ?, ?);",
                                new Object[]{unversionedEntityId, latestVersionedEntityId, latestVersionedEntityId});
                    } finally {
                        if (versionedEntityCursor != null) {
                            versionedEntityCursor.close();
                        }
                    }
                }
            } finally {
                if (unversionedEntityIdCursor != null) {
                    unversionedEntityIdCursor.close();
                }
            }
        }
    }
}

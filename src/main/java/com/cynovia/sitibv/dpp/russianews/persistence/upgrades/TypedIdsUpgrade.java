/*
 * Rewrites stored ids in place so each one carries its entity type: primary keys and foreign keys
 * get a 'Type::::' prefix, and each publicationId gets a 'urn:' prefix. Each table is updated only
 * if it exists, so a database without some of these tables still upgrades the rest. The statements
 * change existing values without checking them first, so the method must run exactly once per
 * database; a second run would produce values such as 'Layout::::Layout::::7'.
 */
package com.cynovia.sitibv.dpp.russianews.persistence.upgrades;

import android.database.sqlite.SQLiteDatabase;

import com.cynovia.sitibv.dpp.russianews.persistence.UpgradeHelper;

/**
 * Performs upgrade to Typed Ids. Prefixes the ids and the foreign keys of all tables that refer to
 * another entity with the type of the ID and adds the 'urn:' scheme identifier to the
 * 'publicationId' fields.
 *
 */
public class TypedIdsUpgrade {

    public static void execute(SQLiteDatabase database) {
        // Foreign keys are prefixed with the type of the entity they point to, e.g. a layoutId of
        // '7' becomes 'Layout::::7'; in SQLite a NULL joined with || stays NULL, so empty
        // references remain empty.
        if (UpgradeHelper.tableExists(database, "collection")) {
            database.execSQL("UPDATE `collection` SET "
                    + "`layoutId` = 'Layout::::' || `layoutId`;");
        }

        if (UpgradeHelper.tableExists(database, "collectionelement")) {
            database.execSQL("UPDATE `collectionelement` SET "
                    + "`collectionId` = 'Collection::::' || `collectionId`, "
                    + "`cardTemplateId` = 'CardTemplate::::' || `cardTemplateId`;");
        }

        // The link table gets the same prefixes as the ids it references, so its rows keep
        // matching the layout and cardtemplate rows once their own ids are rewritten below.
        if (UpgradeHelper.tableExists(database, "layoutcardtemplate")){
            database.execSQL("UPDATE `layoutcardtemplate` SET "
                    + "`layoutId` = 'Layout::::' || `layoutId`, "
                    + "`cardTemplateId` = 'CardTemplate::::' || `cardTemplateId`;");
        }

        if (UpgradeHelper.tableExists(database, "pagedchunk")) {
            database.execSQL("UPDATE `pagedchunk` SET "
                    + "`collectionId` = 'Collection::::' || `collectionId`;");
        }

        if (UpgradeHelper.tableExists(database, "tile")) {
            database.execSQL("UPDATE `tile` SET "
                    + "`articleId` = 'Article::::' || `articleId`;");
        }

        if (UpgradeHelper.tableExists(database, "articlesharedresource")) {
            database.execSQL("UPDATE `articlesharedresource` SET "
                    + "`article` = 'Article::::' || `article`, "
                    + "`sharedResource` = 'SharedResource::::' || `sharedResource`;");
        }

        // Primary keys receive the same prefix the referencing columns received above, e.g. an id
        // of '3' becomes 'Publication::::3' and a publicationId of 'abc' becomes 'urn:abc'.
        if (UpgradeHelper.tableExists(database, "publication")) {
            database.execSQL("UPDATE `publication` SET "
                    + "`id` = 'Publication::::' || `id`, "
                    + "`publicationId` = 'urn:' || `publicationId`;");
        }

        // The collection table is updated a second time here: the first statement prefixed its
        // layoutId foreign key, and this one handles its own id and publicationId.
        if (UpgradeHelper.tableExists(database, "collection")) {
            database.execSQL("UPDATE `collection` SET "
                    + "`id` = 'Collection::::' || `id`, "
                    + "`publicationId` = 'urn:' || `publicationId`;");
        }

        if (UpgradeHelper.tableExists(database, "layout")) {
            database.execSQL("UPDATE `layout` SET "
                    + "`id` = 'Layout::::' || `id`, "
                    + "`publicationId` = 'urn:' || `publicationId`;");
        }

        if (UpgradeHelper.tableExists(database, "cardtemplate")) {
            database.execSQL("UPDATE `cardtemplate` SET "
                    + "`id` = 'CardTemplate::::' || `id`, "
                    + "`publicationId` = 'urn:' || `publicationId`;");
        }

        if (UpgradeHelper.tableExists(database, "article")) {
            database.execSQL("UPDATE `article` SET "
                    + "`id` = 'Article::::' || `id`, "
                    + "`publicationId` = 'urn:' || `publicationId`;");
        }

        if (UpgradeHelper.tableExists(database, "banner")) {
            database.execSQL("UPDATE `banner` SET "
                    + "`id` = 'Banner::::' || `id`, "
                    + "`publicationId` = 'urn:' || `publicationId`;");
        }

        if (UpgradeHelper.tableExists(database, "sharedresource")) {
            database.execSQL("UPDATE `sharedresource` SET "
                    + "`id` = 'SharedResource::::' || `id`, "
                    + "`publicationId` = 'urn:' || `publicationId`;");
        }
    }
}

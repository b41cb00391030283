/*
 * Brings stored app state up to the current release along two independent paths. upgradeViewer
 * compares the version kept in the "UpgradePrefs" preferences with the fixed release 2016.8.0,
 * queues device re-registration for older installs and records the new version. On every call it
 * also checks three done flags and hands any pending file-cleanup task to the background executor.
 * upgradeDatabase takes an SQLite database with its old and new schema numbers and applies, in
 * ascending order, each numbered step above the old number, guarding most statements with
 * tableExists or columnExists.
 */
package com.cynovia.sitibv.dpp.russianews.persistence;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.configuration.SettingsService;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.entitlement.EntitlementService;
import com.cynovia.sitibv.dpp.russianews.persistence.upgrades.TypedIdsUpgrade;
import com.cynovia.sitibv.dpp.russianews.persistence.upgrades.UnversionedReferenceUpgrade;
import com.cynovia.sitibv.dpp.russianews.utils.FileUtils;
import com.cynovia.sitibv.dpp.russianews.utils.SharedPreferencesFactory;
import com.cynovia.sitibv.dpp.russianews.utils.StorageUtils;
import com.cynovia.sitibv.dpp.russianews.utils.Version;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;

import java.io.File;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class UpgradeHelper {

    /**
     * Key under "UpgradePrefs" for the last recorded viewer version; getOldVersion reads it and
     * setCurrentVersion writes it.
     */
    private static final String OLD_VIEWER_VERSION_KEY = "oldViewerVersion";

    @Inject
    SharedPreferencesFactory _sharedPreferencesFactory;

    @Inject
    EntitlementService _entitlementService;

    @Inject
    FileUtils _fileUtils;

    @Inject
    BackgroundExecutor _backgroundExecutor;

    @Inject
    StorageUtils _storageUtils;

    @Inject
    SettingsService _settingsService;

    /**
     * Deletes the contents of the app's external files directory and its cache directory, then
     * sets cleanUpForImageDownsamplingDone so cleanUpForImageDownsamplingIfNeeded stops scheduling
     * it; it runs on the background executor.
     */
    Runnable _cleanUpForImageDownsampling = new Runnable() {
        public void run() {
            SharedPreferences prefs = _sharedPreferencesFactory.getSharedPreferences("UpgradePrefs", Context.MODE_PRIVATE);
            File externalFilesDirectory = MainApplication.getAppContext().getExternalFilesDir(null);
            File cacheDirectory = MainApplication.getAppContext().getCacheDir();

            // getExternalFilesDir returns null when shared storage is unavailable, hence the
            // checks before each delete.
            if (externalFilesDirectory != null) {
                _fileUtils.recursiveDelete(externalFilesDirectory, null);
            }
            if (cacheDirectory != null) {
                _fileUtils.recursiveDelete(cacheDirectory, null);
            }
            // The flag is written only after both deletions return; apply persists asynchronously,
            // so a process that dies at this point can leave the flag unset and the task is
            // scheduled again on the next call.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("cleanUpForImageDownsamplingDone", true);
            editor.apply();
        }
    };


    /**
     * Removes the three dot-folders under the external files directory where each exists as a
     * directory, then marks cleanUpLegacyFoliosDone.
     */
    Runnable _cleanUpLegacyFolios = new Runnable() {
        public void run() {
            String[] foldersToClear = { ".library", ".previews", ".temp"};
            SharedPreferences prefs = _sharedPreferencesFactory.getSharedPreferences("UpgradePrefs", Context.MODE_PRIVATE);
            File externalFilesDirectory = MainApplication.getAppContext().getExternalFilesDir(null);

            for(int i = 0; i<foldersToClear.length; i++) {
                String folioFolder = foldersToClear[i];
                File libraryFolder = _fileUtils.createFile(externalFilesDirectory, folioFolder);
                if(libraryFolder.exists() && libraryFolder.isDirectory()) {
                    _fileUtils.recursiveDelete(libraryFolder, null);
                }
            }
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("cleanUpLegacyFoliosDone", true);
            editor.apply();
        }
    };

    /**
     * Wipes classic-viewer data in four stages: three private app directories, the external files
     * and cache directories, every directory from getExternalStorageDirs, and the image-loader
     * cache directories that StorageUtils reports.
     */
    Runnable _cleanUpClassicFolios = new Runnable() {
        public void run() {
            SharedPreferences prefs = _sharedPreferencesFactory.getSharedPreferences("UpgradePrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // Writing false before any deletion is what lets cleanUpClassicViewerFoliosIfNeeded
            // tell a started but unfinished run from one never started: if the process dies
            // midway, the key exists and is false, so the task is scheduled again whatever the old
            // version.
            editor.putBoolean("cleanUpClassicFoliosDone", false);
            editor.apply();

            // Clean up classic thumbnail
            DpsLog.d(DpsLogCategory.UPGRADE, "[CleanUpClassic] Clean up classic thumbnail cache and classic webviewutils related data");
            String[] foldersToClear = { "FolioPreviewProviderCache", "webview", "webdb"};

            for(int i = 0; i<foldersToClear.length; i++) {
                String folioFolder = foldersToClear[i];
                // Context.getDir creates the named private directory when it is missing; the
                // exists and isDirectory checks still guard the delete.
                File libraryFolder = MainApplication.getAppContext().getDir(folioFolder, Context.MODE_PRIVATE);
                if(libraryFolder.exists() && libraryFolder.isDirectory()) {
                    DpsLog.d(DpsLogCategory.UPGRADE, "[CleanUpClassic] Deleting folder: %s", libraryFolder.toString());
                    _fileUtils.recursiveDelete(libraryFolder, null);
                }
            }

            // Clean up internal sdcard
            DpsLog.d(DpsLogCategory.UPGRADE, "[CleanUpClassic] Clean up internal sdcard and cache directory");
            File externalFilesDirectory = MainApplication.getAppContext().getExternalFilesDir(null);
            File cacheDirectory = MainApplication.getAppContext().getCacheDir();

            if (externalFilesDirectory != null) {
                DpsLog.d(DpsLogCategory.UPGRADE, "[CleanUpClassic] Deleting folder: %s", externalFilesDirectory.toString());
                _fileUtils.recursiveDelete(externalFilesDirectory, null);
            }
            if (cacheDirectory != null) {
                DpsLog.d(DpsLogCategory.UPGRADE, "[CleanUpClassic] Deleting folder: %s", cacheDirectory.toString());
                _fileUtils.recursiveDelete(cacheDirectory, null);
            }

            // Clean up external sdcard
            DpsLog.d(DpsLogCategory.UPGRADE, "[CleanUpClassic] Delete external SD card");
            // Entries in the returned list may be null, and the loop skips those as well as paths
            // that are not existing directories.
            List<File> externalDirectories = _storageUtils.getExternalStorageDirs(null);
            for(File directory : externalDirectories) {
                if (directory != null && directory.exists() && directory.isDirectory()){
                    DpsLog.d(DpsLogCategory.UPGRADE, "[CleanUpClassic] Deleting folder: %s", directory.toString());
                    _fileUtils.recursiveDelete(directory, null);
                }
            }

            // Clean up cached custom store images
            DpsLog.d(DpsLogCategory.UPGRADE, "[CleanUpClassic] Delete Custom store images cache");
            List<File> customStoreDirectoryCacheLocation = _storageUtils.getAndroidUniversalImageLoaderCacheDirectories();
            for(File directory : customStoreDirectoryCacheLocation) {
                if (directory != null && directory.exists() && directory.isDirectory()){
                    DpsLog.d(DpsLogCategory.UPGRADE, "[CleanUpClassic] Deleting folder: %s", directory.toString());
                    _fileUtils.recursiveDelete(directory, null);
                }
            }

            // Reuses the editor from the start of the run; true replaces the false written there
            // and ends rescheduling.
            editor.putBoolean("cleanUpClassicFoliosDone", true);
            editor.apply();
        }
    };

    public void upgradeViewer() {
        // setCurrentVersion stores this same string, so once a full run has recorded it,
        // oldVersion equals it and the version branch below is skipped.
        Version newVersion = Version.fromString("2016.8.0");
        Version oldVersion = getOldVersion();

        // The three cleanups are checked on every call, before the version comparison and
        // independent of it; each only submits work to the executor, so this method returns
        // without waiting for any deletion.
        cleanUpLegacyViewerFoliosIfNeeded();
        cleanUpForImageDownsamplingIfNeeded();
        // The old version is passed on so the first classic cleanup can be limited to installs
        // recorded below 2015.0.
        cleanUpClassicViewerFoliosIfNeeded(oldVersion);

        if (!oldVersion.equals(newVersion)) {
            // A stored 0.0.0 with no entitlement ticket is treated as a fresh install, so only the
            // version is recorded. With 0.0.0 and a ticket present, the else branch runs, and
            // because 0.0.0 is below both thresholds, both re-registration checks apply.
            if (oldVersion.equals(new Version(0, 0, 0)) && !oldPreferencesFound()) {
                // This is the first time the app runs, just set install version to the new version.
                setCurrentVersion();
            }
            else {
                // An old version below 2015.0 passes both checks, so re-registration is queued
                // twice and DevicePrefs is cleared; one from 2015.0 up to but not including 2016.1
                // passes only the second check.
                if (oldVersion.compareTo(new Version(2015,0)) < 0) {
                    _entitlementService.queueReregisterDevice();
                    // clear removes every key in the DevicePrefs file, not only those tied to
                    // registration.
                    _sharedPreferencesFactory.getSharedPreferences("DevicePrefs", Context.MODE_PRIVATE).edit().clear().apply();
                }
                if (oldVersion.compareTo(new Version(2016,1)) < 0) {
                    _entitlementService.queueReregisterDevice();
                }
                // Recording the version makes later calls skip this whole branch.
                setCurrentVersion();
            }
        }
    }

    /**
     * Steps are cumulative: each block runs when oldVersion is below its number, so a database at
     * version 1 passes through every block in order, while one at 28 gets only the last. Later
     * blocks assume the schema that earlier ones left, so reordering them would apply statements
     * to tables in unexpected shapes. newVersion is never compared with the block numbers; it is
     * only spliced as text into the version-25 id rewrites.
     */
    public void upgradeDatabase(SQLiteDatabase database, int oldVersion, int newVersion) {
        if (oldVersion < 2) {
            // Recreates the table with localStorageId as primary key, since a key cannot be added
            // to an existing SQLite table; the SELECT * copy relies on the new table listing the
            // same columns in the same order as the old one.
            if (tableExists(database, "article")) {
                // Make localStorageId primary key
                database.execSQL("CREATE TABLE `article_temp` (`articleScrollPosition` BLOB , `orientations` VARCHAR , `title` VARCHAR , `description` TEXT , `author` VARCHAR , `kicker` VARCHAR , `hasPhoto` SMALLINT , `hasVideo` SMALLINT , `hasAudio` SMALLINT , `hasSlideshow` SMALLINT , `isAdvertisement` SMALLINT , `hideFromToc` SMALLINT , `portraitPages` INTEGER , `landscapePages` INTEGER , `portraitSmoothScrolling` SMALLINT , `landscapeSmoothScrolling` SMALLINT , `targetDimensions` BLOB , `formatVersion` BLOB , `targetViewerVersion` BLOB , `portraitThumbnail` VARCHAR , `landscapeThumbnail` VARCHAR , `tocThumbnail` VARCHAR , `lastUpdated` VARCHAR , `alwaysDisplayOverlays` SMALLINT , `enableZooming` SMALLINT , `collectionData` TEXT , `index` INTEGER , `id` VARCHAR , `folioId` VARCHAR , `section` VARCHAR , `downloadSize` BIGINT , `uncompressedSize` BIGINT , `md5` VARCHAR , `downloadPriority` VARCHAR , `currentServerVersion` INTEGER , `installedVersion` INTEGER , `isInstalled` SMALLINT , `currentStateChangingOperation` VARCHAR , `tempFile` BLOB , `localStorageId` VARCHAR , `localRoot` BLOB , PRIMARY KEY (`localStorageId`) );");
                database.execSQL("INSERT INTO `article_temp` SELECT * FROM `article`;");
                database.execSQL("DROP TABLE `article`;");
                database.execSQL("ALTER TABLE `article_temp` RENAME TO `article`;");
            }
            if (tableExists(database, "otherfoliopart")) {
                // Make localStorageId primary key
                database.execSQL("CREATE TABLE `otherfoliopart_temp` (`id` VARCHAR , `folioId` VARCHAR , `section` VARCHAR , `downloadSize` BIGINT , `uncompressedSize` BIGINT , `md5` VARCHAR , `downloadPriority` VARCHAR , `currentServerVersion` INTEGER , `installedVersion` INTEGER , `isInstalled` SMALLINT , `currentStateChangingOperation` VARCHAR , `tempFile` BLOB , `localStorageId` VARCHAR , `localRoot` BLOB , PRIMARY KEY (`localStorageId`) );");
                database.execSQL("INSERT INTO `otherfoliopart_temp` SELECT * FROM `otherfoliopart`;");
                database.execSQL("DROP TABLE `otherfoliopart`;");
                database.execSQL("ALTER TABLE `otherfoliopart_temp` RENAME TO `otherfoliopart`;");
            }

            // IF EXISTS already covers a missing table, so no tableExists guard is needed.
            database.execSQL("DROP TABLE IF EXISTS `partdownload`;");
        }

        if (oldVersion < 3) {
            if (tableExists(database, "folio")) {
                // Add isInstantViewable
                database.execSQL("ALTER TABLE `folio` ADD COLUMN `isInstantViewable` SMALLINT;");

                // Add storeDescription
                database.execSQL("ALTER TABLE `folio` ADD COLUMN `storeDescription` TEXT;");
            }
        }

        if (oldVersion < 4) {
            // Trusted content
            if (tableExists(database, "article")) {
                database.execSQL("ALTER TABLE `article` ADD COLUMN `isTrustedContent` SMALLINT;");
            }

            if (tableExists(database, "folio")) {
                database.execSQL("ALTER TABLE `folio` ADD `downloadEntitlementType` VARCHAR;");
                // Fills the new column only for rows with installedVersion above -1: free folios
                // get 'free', others copy their entitlementType, and an isFree value other than 0
                // or 1 leaves NULL.
                database.execSQL("UPDATE `folio` SET `downloadEntitlementType` = CASE `isFree` WHEN 1 THEN 'free' WHEN 0 THEN `entitlementType` END WHERE `installedVersion` > -1;");
            }
        }

        if (oldVersion < 5) {
            if (tableExists(database, "folio")) {
                // The two price columns are added without a starting value, so existing rows hold
                // NULL.
                database.execSQL("ALTER TABLE `folio` ADD `priceAmountMicros` VARCHAR;");
                database.execSQL("ALTER TABLE `folio` ADD `priceCurrencyCode` VARCHAR;");
            }
        }

        if (oldVersion < 6) {
            if (tableExists(database, "folio")) {
                database.execSQL("ALTER TABLE `folio` ADD `shouldPersist` SMALLINT;");
                // Existing rows are marked as persisted; without this the new column would be NULL
                // for them.
                database.execSQL("UPDATE `folio` SET `shouldPersist` = 1;");

                database.execSQL("ALTER TABLE `folio` ADD `volumeId` VARCHAR;");

                // Rows with installedVersion -1 lose their localRoot, and installed rows, those
                // above -1, are assigned the 'internal' volume.
                database.execSQL("UPDATE `folio` SET `localRoot` = NULL WHERE `installedVersion` == -1;");
                database.execSQL("UPDATE `folio` SET `volumeId` = 'internal' WHERE `installedVersion` > -1;");
            }

            if (tableExists(database, "article")) {
                database.execSQL("ALTER TABLE `article` ADD `shouldPersist` SMALLINT;");
                database.execSQL("UPDATE `article` SET `shouldPersist` = 1;");

                database.execSQL("ALTER TABLE `article` ADD `volumeId` VARCHAR;");
            }

            if (tableExists(database, "section")) {
                database.execSQL("ALTER TABLE `section` ADD `shouldPersist` SMALLINT;");
                database.execSQL("UPDATE `section` SET `shouldPersist` = 1;");

                database.execSQL("ALTER TABLE `section` ADD `volumeId` VARCHAR;");
            }

            if (tableExists(database, "otherfoliopart")) {
                database.execSQL("ALTER TABLE `otherfoliopart` ADD `shouldPersist` SMALLINT;");
                database.execSQL("UPDATE `otherfoliopart` SET `shouldPersist` = 1;");

                database.execSQL("ALTER TABLE `otherfoliopart` ADD `volumeId` VARCHAR;");
            }
        }

       // Drops every folio-era table without a guard, so for a database below 20 the changes made
       // by blocks 2 to 6 do not survive.
       if (oldVersion < 20) {
           // Folio is removed entirely.
           // Subscription is removed entirely.
           database.execSQL("DROP TABLE IF EXISTS `foliopreviewrecord`;");
           database.execSQL("DROP TABLE IF EXISTS `folio`;");
           database.execSQL("DROP TABLE IF EXISTS `article`;");
           database.execSQL("DROP TABLE IF EXISTS `section`;");
           database.execSQL("DROP TABLE IF EXISTS `otherfoliopart`;");
           database.execSQL("DROP TABLE IF EXISTS `sectiondownload`;");
           database.execSQL("DROP TABLE IF EXISTS `foliodownload`;");
           database.execSQL("DROP TABLE IF EXISTS `folioupdate`;");
           database.execSQL("DROP TABLE IF EXISTS `folioarchive`;");
           database.execSQL("DROP TABLE IF EXISTS `sectionupdate`;");
           database.execSQL("DROP TABLE IF EXISTS `subscription`;");
       }

       // Drops the content tables too, so for a database below 21 the tableExists guards in later
       // blocks decide which of those statements still run.
       if (oldVersion < 21) {
           database.execSQL("DROP TABLE IF EXISTS `article`;");
           database.execSQL("DROP TABLE IF EXISTS `banner`;");
           database.execSQL("DROP TABLE IF EXISTS `cardtemplate`;");
           database.execSQL("DROP TABLE IF EXISTS `collection`;");
           database.execSQL("DROP TABLE IF EXISTS `collectionelement`;");
           database.execSQL("DROP TABLE IF EXISTS `layout`;");
           database.execSQL("DROP TABLE IF EXISTS `layoutcardtemplate`;");
           database.execSQL("DROP TABLE IF EXISTS `publication`;");
           database.execSQL("DROP TABLE IF EXISTS `pagedchunk`;");
           database.execSQL("DROP TABLE IF EXISTS `tile`;");
       }

        if (oldVersion < 22) {
            // Derive article contentHref from manifestHref
            updateContentHref(database);
        }

        if (oldVersion < 23) {
            TypedIdsUpgrade.execute(database);
            UnversionedReferenceUpgrade.execute(database);

            if (tableExists(database, "collection")) {

                // Add pinned state for download
                database.execSQL("ALTER TABLE `collection` ADD `pinState` INTEGER;");
                // Columns added by ALTER TABLE are NULL on existing rows, so each new column here
                // is given an explicit starting value right after it is added.
                database.execSQL("UPDATE `collection` SET `pinState` = 0;");

                database.execSQL("ALTER TABLE `collection` ADD `allowDownload` SMALLINT;");
                database.execSQL("UPDATE `collection` SET `allowDownload` = 1;");
            }
        }

        if (oldVersion < 24) {
            if (tableExists(database, "collection")) {
                // Add lastAccessTime for download management
                database.execSQL("ALTER TABLE `collection` ADD `lastAccessedTime` BIGINT;");
                // Existing collections start with a last-access time of 0 and, below, with
                // download flags 0 and no storage locations.
                database.execSQL("UPDATE `collection` SET `lastAccessedTime` = 0;");

                // Add download target structure locations, similar to article
                database.execSQL("ALTER TABLE `collection` ADD `tempRoot` BLOB;");
                database.execSQL("UPDATE `collection` SET `tempRoot` = NULL;");

                database.execSQL("ALTER TABLE `collection` ADD `localStorageId` VARCHAR;");
                database.execSQL("UPDATE `collection` SET `localStorageId` = NULL;");

                database.execSQL("ALTER TABLE `collection` ADD `localRoot` BLOB;");
                database.execSQL("UPDATE `collection` SET `localRoot` = NULL;");

                // Add download flags, similar to article
                database.execSQL("ALTER TABLE `collection` ADD `downloadFlags` INTEGER;");
                database.execSQL("UPDATE `collection` SET `downloadFlags` = 0;");
            }

            // Clear image cache
            DiskCache.Factory cacheFactory = new InternalCacheDiskCacheFactory(MainApplication.getAppContext());
            DiskCache cache = cacheFactory.build();
            cache.clear();
        }

        if (oldVersion < 25) {
            // Article and Banner
            if (tableExists(database, "article")) {
                database.execSQL("ALTER TABLE `article` ADD `importance` VARCHAR;");
                database.execSQL("ALTER TABLE `article` ADD `advertiser` VARCHAR;");
            }

            if (tableExists(database, "banner")) {
                // Banner gets only importance; advertiser is added to article alone.
                database.execSQL("ALTER TABLE `banner` ADD `importance` VARCHAR;");
            }

            if (tableExists(database, "collection")) {
                // Add restrictedContentMetadataMap to persist the data when available
                database.execSQL("ALTER TABLE `collection` ADD `restrictedContentMetadataMap` BLOB;");
                database.execSQL("UPDATE `collection` SET `restrictedContentMetadataMap` = NULL;");

                // Fill a missing latestVersion from the id
                database.execSQL("UPDATE `collection` SET `latestVersion` = SUBSTR(`id`, 15) WHERE `latestVersion` IS NULL;");

                // We make collectionId versioned
                database.execSQL("UPDATE `collection` SET `id` = `id` || '-" + newVersion + "';");
            }

            if (tableExists(database, "collectionelement")) {
                database.execSQL("UPDATE `collectionelement` SET `collectionId` = `collectionId` || '-" + newVersion + "';");

                // Rewrite the collection element id in the new internal format
                database.execSQL("UPDATE `collectionelement` SET `contentElementType` = 'FILTERED_COLLECTION' WHERE `contentElementType` = 'VIEW';");
                // The 'Article::::' and 'Banner::::' prefixes turn plain element ids into the
                // typed form, chosen by contentElementType.
                database.execSQL("UPDATE `collectionelement` SET `contentElementId` = 'Article::::' || `contentElementId` WHERE `contentElementType` = 'ARTICLE';");
                database.execSQL("UPDATE `collectionelement` SET `contentElementId` = 'Banner::::' || `contentElementId` WHERE `contentElementType` = 'BANNER';");
            }

            if (tableExists(database, "pagedchunk")) {
                database.execSQL("UPDATE `pagedchunk` SET `collectionId` = `collectionId` || '-" + newVersion + "';");
            }

            // Add auto update flags, set for collections
            if (tableExists(database, "unversionedreference")) {
                database.execSQL("ALTER TABLE `unversionedreference` ADD `tryAutoUpdate` SMALLINT;");
                // Every row is first reset to 0, then only references whose currentVersion starts
                // with 'Collection::::' are set to 1; forceAutoUpdate follows the same pattern.
                database.execSQL("UPDATE `unversionedreference` SET `tryAutoUpdate` = 0;");
                database.execSQL("UPDATE `unversionedreference` SET `tryAutoUpdate` = 1 WHERE `currentVersion` LIKE 'Collection::::%';");

                database.execSQL("ALTER TABLE `unversionedreference` ADD `forceAutoUpdate` SMALLINT;");
                database.execSQL("UPDATE `unversionedreference` SET `forceAutoUpdate` = 0;");
                database.execSQL("UPDATE `unversionedreference` SET `forceAutoUpdate` = 1 WHERE `currentVersion` LIKE 'Collection::::%';");

                // Update current and latest version for collections with correct type and a new version including hash
                database.execSQL("UPDATE `unversionedreference` SET `currentVersion` = 'Filtered' || `currentVersion` || '-" + newVersion + "' || '::::NO_HASH' WHERE `currentVersion` LIKE 'Collection::::%';");
                database.execSQL("UPDATE `unversionedreference` SET `latestVersion` = 'Filtered' || `latestVersion` || '-" + newVersion + "' || '::::NO_HASH' WHERE `latestVersion` LIKE 'Collection::::%';");
            }

            // Move the download state of collections into filteredcollectiondata
            if (tableExists(database, "collection")) {
                // Reads the download columns that the version-24 block added to collection, so
                // that block must already have run on this table.
                database.execSQL("CREATE TABLE `filteredcollectiondata` (`collectionId` VARCHAR , `pinState` INTEGER , `lastAccessedTime` BIGINT , `tempRoot` BLOB , `localStorageId` VARCHAR , `localRoot` BLOB , `downloadFlags` INTEGER , `visibilityMap` BLOB , `visibilityHash` VARCHAR , PRIMARY KEY (`collectionId`) );");
                database.execSQL("INSERT INTO 'filteredcollectiondata' (`collectionId`, `pinState`, `lastAccessedTime`, `tempRoot`, `localStorageId`, `localRoot`, `downloadFlags`) SELECT `id`, `pinState`, `lastAccessedTime`, `tempRoot`, `localStorageId`, `localRoot`, `downloadFlags` FROM `collection`;");
                // Because the id suffix was added earlier in this block, 'Collection::::abc-25'
                // becomes 'FilteredCollection::::abc-25::::NO_HASH', the same value the
                // unversionedreference rewrite produced, which is what the version-26 pinState
                // lookup relies on.
                database.execSQL("UPDATE `filteredcollectiondata` SET `collectionId` = 'Filtered' || `collectionId` || '::::NO_HASH';");
                database.execSQL("UPDATE `filteredcollectiondata` SET `visibilityMap` = NULL;");
                database.execSQL("UPDATE `filteredcollectiondata` SET `visibilityHash` = NULL;");

                // Redo collection table for removing the above columns from collection
                database.execSQL("CREATE TABLE `collection_temp` (`openTo` VARCHAR , `allowDownload` SMALLINT , `horizontalNavigation` SMALLINT , `layoutId` VARCHAR , `cardMatrix` BLOB , `readingPosition` VARCHAR , `findElementHref` VARCHAR , `backgroundHref` BLOB , `openCount` INTEGER , `restrictedContentMetadataMap` BLOB , `title` VARCHAR , `shortTitle` VARCHAR , `abstract` TEXT , `shortAbstract` VARCHAR , `category` VARCHAR , `department` VARCHAR , `author` VARCHAR , `authorUrl` VARCHAR , `isAd` SMALLINT , `thumbnailHref` BLOB , `socialSharingUrl` VARCHAR , `productIds` VARCHAR , `isUpgradePending` SMALLINT , `id` VARCHAR , `entityId` VARCHAR , `publicationId` VARCHAR , `latestVersion` VARCHAR , `name` VARCHAR , `version` VARCHAR , `published` VARCHAR , `created` VARCHAR , `modified` VARCHAR , `isShell` SMALLINT , `importance` VARCHAR , `advertiser` VARCHAR , PRIMARY KEY (`id`) );");
                database.execSQL("INSERT INTO `collection_temp` (`openTo`, `allowDownload`, `horizontalNavigation`, `layoutId`, `cardMatrix`, `readingPosition`, `findElementHref`, `backgroundHref`, `openCount`, `restrictedContentMetadataMap`, `title`, `shortTitle`, `abstract`, `shortAbstract`, `category`, `department`, `author`, `authorUrl`, `isAd`, `thumbnailHref`, `socialSharingUrl`, `productIds`, `isUpgradePending`, `id`, `entityId`, `publicationId`, `latestVersion`, `name`, `version`, `published`, `created`, `modified`, `isShell`) SELECT `openTo`, `allowDownload`, `horizontalNavigation`, `layoutId`, `cardMatrix`, `readingPosition`, `findElementHref`, `backgroundHref`, `openCount`, `restrictedContentMetadataMap`, `title`, `shortTitle`, `abstract`, `shortAbstract`, `category`, `department`, `author`, `authorUrl`, `isAd`, `thumbnailHref`, `socialSharingUrl`, `productIds`, `isUpgradePending`, `id`, `entityId`, `publicationId`, `latestVersion`, `name`, `version`, `published`, `created`, `modified`, `isShell` from `collection`;");
                database.execSQL("DROP TABLE `collection`;");
                database.execSQL("ALTER TABLE `collection_temp` RENAME TO `collection`;");
            }
        }

        if (oldVersion < 26) {
            // Append the device segment to the publication and collection latest version
            if (tableExists(database, "publication")) {
                // Appends the segment name from SettingsService to every publication
                // latestVersion: with segment 'S', 'v1' becomes 'v1?deviceSegment=S'.
                database.execSQL("UPDATE `publication` SET `latestVersion` = `latestVersion` || '?deviceSegment=" + _settingsService.getSegmentName() + "';");
            }

            if (tableExists(database, "collection")) {
                // Order matters: values that already hold '?' get '&' first, and the next
                // statement then touches only values still without one. Run the other way round,
                // the freshly added '?' would make the '&' update append a second time. Example:
                // 'v1?a=b' becomes 'v1?a=b&deviceSegment=S', and 'v1' becomes
                // 'v1?deviceSegment=S'.
                database.execSQL("UPDATE `collection` SET `latestVersion` = `latestVersion` || '&deviceSegment=" + _settingsService.getSegmentName() + "' WHERE `latestVersion` LIKE '%?%';");
                database.execSQL("UPDATE `collection` SET `latestVersion` = `latestVersion` || '?deviceSegment=" + _settingsService.getSegmentName() + "' WHERE `latestVersion` NOT LIKE '%?%';");
            }

            if (tableExists(database, "unversionedreference") && tableExists(database, "filteredcollectiondata")) {
                // Publication themselves
                database.execSQL("UPDATE `unversionedreference` SET `tryAutoUpdate` = 1 WHERE `currentVersion` LIKE 'Publication::::%';");

                // Collection files with pinState 0
                database.execSQL("UPDATE `unversionedreference` SET `tryAutoUpdate` = 1 WHERE `currentVersion` IN (SELECT `collectionId` FROM `filteredcollectiondata` WHERE `pinState` == 0);");
            }
        }

        if (oldVersion < 27) {
            // Update publication table
            if (tableExists(database, "publication")) {
                // Existing publications start with search disabled, and their references are
                // flagged so they are refreshed on auto update.
                database.execSQL("ALTER TABLE `publication` ADD `searchHref` VARCHAR;");
                database.execSQL("ALTER TABLE `publication` ADD `isSearchEnabled` SMALLINT;");
                database.execSQL("UPDATE `publication` SET `isSearchEnabled` = 0;");
                database.execSQL("UPDATE `unversionedreference` SET `tryAutoUpdate` = 1 WHERE `currentVersion` LIKE 'Publication::::%';");
            }

            // Update unversionedreference table
            if (tableExists(database, "unversionedreference")) {
                database.execSQL("UPDATE `unversionedreference` SET `tryAutoUpdate` = 1 WHERE `currentVersion` LIKE 'Publication::::%';");
            }

            // Update collection table
            if (tableExists(database, "collection")) {
                // Rebuilds collection with a named column list on both sides of the copy, carrying
                // importance and advertiser across.
                database.execSQL("CREATE TABLE `collection_temp` (`openTo` VARCHAR , `allowDownload` SMALLINT , `horizontalNavigation` SMALLINT , `layoutId` VARCHAR , `cardMatrix` BLOB , `readingPosition` VARCHAR , `findElementHref` VARCHAR , `backgroundHref` BLOB , `openCount` INTEGER , `restrictedContentMetadataMap` BLOB , `title` VARCHAR , `shortTitle` VARCHAR , `abstract` TEXT , `shortAbstract` VARCHAR , `category` VARCHAR , `department` VARCHAR , `author` VARCHAR , `authorUrl` VARCHAR , `advertiser` VARCHAR , `isAd` SMALLINT , `thumbnailHref` BLOB , `socialSharingUrl` VARCHAR , `productIds` VARCHAR , `isUpgradePending` SMALLINT , `importance` VARCHAR , `id` VARCHAR , `entityId` VARCHAR , `publicationId` VARCHAR , `latestVersion` VARCHAR , `name` VARCHAR , `version` VARCHAR , `published` VARCHAR , `created` VARCHAR , `modified` VARCHAR , `isShell` SMALLINT , PRIMARY KEY (`id`) )");

                database.execSQL("INSERT INTO `collection_temp` (`openTo`, `allowDownload`, `horizontalNavigation`, `layoutId`, `cardMatrix`, `readingPosition`, `findElementHref`, `backgroundHref`, `openCount`, `restrictedContentMetadataMap`, `title`, `shortTitle`, `abstract`, `shortAbstract`, `category`, `department`, `author`, `authorUrl`, `advertiser`, `isAd`, `thumbnailHref`, `socialSharingUrl`, `productIds`, `isUpgradePending`, `importance`, `id`, `entityId`, `publicationId`, `latestVersion`, `name`, `version`, `published`, `created`, `modified`, `isShell`) SELECT `openTo`, `allowDownload`, `horizontalNavigation`, `layoutId`, `cardMatrix`, `readingPosition`, `findElementHref`, `backgroundHref`, `openCount`, `restrictedContentMetadataMap`, `title`, `shortTitle`, `abstract`, `shortAbstract`, `category`, `department`, `author`, `authorUrl`, `advertiser`, `isAd`, `thumbnailHref`, `socialSharingUrl`, `productIds`, `isUpgradePending`, `importance`, `id`, `entityId`, `publicationId`, `latestVersion`, `name`, `version`, `published`, `created`, `modified`, `isShell` from `collection`;");

                database.execSQL("DROP TABLE `collection`;");

                database.execSQL("ALTER TABLE `collection_temp` RENAME TO `collection`;");
            }

            // Update banner table
            if (tableExists(database, "banner")) {

                // Banner gets the same rebuild, copying each listed column by name.
                database.execSQL("CREATE TABLE `banner_temp` (`adType` VARCHAR , `adCategory` VARCHAR , `tapAction` VARCHAR , `webLinkUrl` VARCHAR , `title` VARCHAR , `shortTitle` VARCHAR , `abstract` TEXT , `shortAbstract` VARCHAR , `category` VARCHAR , `department` VARCHAR , `author` VARCHAR , `authorUrl` VARCHAR , `advertiser` VARCHAR , `isAd` SMALLINT , `thumbnailHref` BLOB , `socialSharingUrl` VARCHAR , `productIds` VARCHAR , `isUpgradePending` SMALLINT , `importance` VARCHAR , `id` VARCHAR , `entityId` VARCHAR , `publicationId` VARCHAR , `latestVersion` VARCHAR , `name` VARCHAR , `version` VARCHAR , `published` VARCHAR , `created` VARCHAR , `modified` VARCHAR , `isShell` SMALLINT , PRIMARY KEY (`id`) )");

                database.execSQL("INSERT INTO `banner_temp` (`adType`, `adCategory`, `tapAction`, `webLinkUrl`, `title`, `shortTitle`, `abstract` , `shortAbstract`, `category`, `department`, `author`, `authorUrl`, `advertiser`, `isAd`, `thumbnailHref`, `socialSharingUrl`, `productIds`, `isUpgradePending`, `importance`, `id`, `entityId`, `publicationId`, `latestVersion`, `name`, `version`, `published`, `created`, `modified`, `isShell`) SELECT `adType`, `adCategory`, `tapAction`, `webLinkUrl`, `title`, `shortTitle`, `abstract` , `shortAbstract`, `category`, `department`, `author`, `authorUrl`, `advertiser`, `isAd`, `thumbnailHref`, `socialSharingUrl`, `productIds`, `isUpgradePending`, `importance`, `id`, `entityId`, `publicationId`, `latestVersion`, `name`, `version`, `published`, `created`, `modified`, `isShell` from `banner`;");

                database.execSQL("DROP TABLE `banner`;");

                database.execSQL("ALTER TABLE `banner_temp` RENAME TO `banner`;");

            }

            // Update article table
            if (tableExists(database, "article")) {
                // Article is rebuilt the same way; columns not named in the copy are left out of
                // the new table.
                database.execSQL("CREATE TABLE `article_temp` (`downloadSize` BIGINT , `lastAccessedTime` BIGINT , `hideFromBrowsePage` SMALLINT , `pages` INTEGER , `smoothScrolling` SMALLINT , `dimensions` BLOB , `formatVersion` BLOB , `tempRoot` BLOB , `localStorageId` VARCHAR , `migrated` SMALLINT , `localRoot` BLOB , `collectionData` TEXT , `contentHref` VARCHAR , `manifestHref` VARCHAR , `productIdsHref` VARCHAR , `downloadFlags` INTEGER , `accessState` VARCHAR , `title` VARCHAR , `shortTitle` VARCHAR , `abstract` TEXT , `shortAbstract` VARCHAR , `category` VARCHAR , `department` VARCHAR , `author` VARCHAR , `authorUrl` VARCHAR , `advertiser` VARCHAR , `isAd` SMALLINT , `thumbnailHref` BLOB , `socialSharingUrl` VARCHAR , `productIds` VARCHAR , `isUpgradePending` SMALLINT , `importance` VARCHAR , `id` VARCHAR , `entityId` VARCHAR , `publicationId` VARCHAR , `latestVersion` VARCHAR , `name` VARCHAR , `version` VARCHAR , `published` VARCHAR , `created` VARCHAR , `modified` VARCHAR , `isShell` SMALLINT , PRIMARY KEY (`id`) )");

                database.execSQL("INSERT INTO `article_temp` (`downloadSize` , `lastAccessedTime` , `hideFromBrowsePage`, `pages` , `smoothScrolling`, `dimensions`, `formatVersion`, `tempRoot`, `localStorageId`, `migrated`, `localRoot`, `collectionData` , `contentHref`, `manifestHref`, `productIdsHref`, `downloadFlags`, `accessState`, `title`, `shortTitle`, `abstract` , `shortAbstract`, `category`, `department`, `author`, `authorUrl`, `advertiser`, `isAd`, `thumbnailHref`, `socialSharingUrl`, `productIds`, `isUpgradePending`, `importance`, `id`, `entityId`, `publicationId`, `latestVersion`, `name`, `version`, `published`, `created`, `modified`, `isShell`)SELECT `downloadSize` , `lastAccessedTime` , `hideFromBrowsePage`, `pages` , `smoothScrolling`, `dimensions`, `formatVersion`, `tempRoot`, `localStorageId`, `migrated`, `localRoot`, `collectionData` , `contentHref`, `manifestHref`, `productIdsHref`, `downloadFlags`, `accessState`, `title`, `shortTitle`, `abstract` , `shortAbstract`, `category`, `department`, `author`, `authorUrl`, `advertiser`, `isAd`, `thumbnailHref`, `socialSharingUrl`, `productIds`, `isUpgradePending`, `importance`, `id`, `entityId`, `publicationId`, `latestVersion`, `name`, `version`, `published`, `created`, `modified`, `isShell` from `article`;");

                database.execSQL("DROP TABLE `article`;");

                database.execSQL("ALTER TABLE `article_temp` RENAME TO `article`;");
            }

            // New columns in article table
            if(tableExists(database, "article")) {
                // Added after the rebuild, so these columns start as NULL on every existing
                // article.
                database.execSQL("ALTER TABLE `article` ADD `articleText` VARCHAR;");
                database.execSQL("ALTER TABLE `article` ADD `adType` VARCHAR;");
                database.execSQL("ALTER TABLE `article` ADD `adCategory` VARCHAR;");
                database.execSQL("ALTER TABLE `article` ADD `socialSharingImageHref` BLOB;");
                database.execSQL("ALTER TABLE `article` ADD `availabilityDate` VARCHAR;");
                database.execSQL("ALTER TABLE `article` ADD `keywords` BLOB;");
                database.execSQL("ALTER TABLE `article` ADD `url` VARCHAR;");
                database.execSQL("ALTER TABLE `article` ADD `isTrustedContent` INTEGER;");
            }

            // New columns in collection table
            if(tableExists(database, "collection")) {
                // New collection columns are left NULL for existing rows.
                database.execSQL("ALTER TABLE `collection` ADD `socialSharingImageHref` BLOB;");
                database.execSQL("ALTER TABLE `collection` ADD `availabilityDate` VARCHAR;");
                database.execSQL("ALTER TABLE `collection` ADD `keywords` BLOB;");
                database.execSQL("ALTER TABLE `collection` ADD `url` VARCHAR;");
                database.execSQL("ALTER TABLE `collection` ADD `isIssue` INTEGER;");
            }
        }

        if (oldVersion < 28) {
            // New columns in banner table
            if(tableExists(database, "banner") && !columnExists(database, "banner", "socialSharingImageHref")) {
                database.execSQL("ALTER TABLE `banner` ADD `socialSharingImageHref` BLOB;");
                database.execSQL("ALTER TABLE `banner` ADD `availabilityDate` VARCHAR;");
                database.execSQL("ALTER TABLE `banner` ADD `keywords` BLOB;");
                database.execSQL("ALTER TABLE `banner` ADD `url` VARCHAR;");
            }
        }

        if (oldVersion < 29) {
            // Drop tile table
            database.execSQL("DROP TABLE IF EXISTS `tile`;");
            // New columns in article table
            if(tableExists(database, "article")) {
                database.execSQL("ALTER TABLE `article` ADD `isFitToScreen` INTEGER;");
                // Existing articles are set to 1 so the new column has a defined value rather than
                // NULL.
                database.execSQL("UPDATE `article` SET `isFitToScreen` = 1;");
            }

        }
    }

    /**
     * Derives contentHref for each article with a manifestHref by cutting the length of
     * "/folio/manifest.xml" off its end: 'a/b/folio/manifest.xml' has 22 characters, and 22 − 19 =
     * 3 leaves 'a/b'. The value is expected to end with that suffix, since the count is removed
     * without checking it.
     */
    private void updateContentHref(SQLiteDatabase database) {
        if(tableExists(database, "article")) {
            final String trimOff = "/folio/manifest.xml";
            Cursor c = null;
            try {
                c = database.query("article", new String[]{"id", "manifestHref"}, "manifestHref IS NOT NULL", null, null, null, null);
                while(c.moveToNext()) {
                    final String id = c.getString(0);
                    final String manifestHref = c.getString(1);
                    final String contentHref = manifestHref.substring(0, manifestHref.length() - trimOff.length());
                    // Bind arguments carry the values, and one UPDATE is issued per row while the
                    // cursor is still open.
                    database.execSQL("UPDATE `article` SET `contentHref` = ? WHERE `id` = ?;", new Object[]{contentHref, id});
                }
            }
            finally {
                // The finally block releases the cursor even when the query or an update throws.
                if(c != null) {
                    c.close();
                }
            }
        }
    }

    /**
     * Any stored entitlementTicket counts as proof of an earlier install, even when no viewer
     * version was ever recorded.
     */
    private boolean oldPreferencesFound() {
        return _sharedPreferencesFactory.getSharedPreferences("EntitlementPrefs", Context.MODE_PRIVATE).getString("entitlementTicket", null) != null;
    }

    private Version getOldVersion() {
        // A missing key yields "0.0.0", which upgradeViewer reads as no recorded version.
        String oldVersionString = _sharedPreferencesFactory.getSharedPreferences("UpgradePrefs", Context.MODE_PRIVATE).getString(OLD_VIEWER_VERSION_KEY, "0.0.0");

        return Version.fromString(oldVersionString);
    }

    private void setCurrentVersion() {
        SharedPreferences prefs = _sharedPreferencesFactory.getSharedPreferences("UpgradePrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Always writes the fixed release string, the same one upgradeViewer uses as newVersion.
        editor.putString(OLD_VIEWER_VERSION_KEY, "2016.8.0");
        editor.apply();
    }

    /**
     * Matches any sqlite_master entry with that name, so a view or index with that name counts
     * too; the name is passed as a bound argument, and the cursor is closed on both paths.
     */
    public static boolean tableExists(SQLiteDatabase database, String tableName) {
        Cursor cursor = database.rawQuery("SELECT `name` FROM `sqlite_master` WHERE `name` = ?;", new String[] { tableName });

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.close();
                return true;
            }

            cursor.close();
        }

        return false;
    }

    /**
     * Reads at most one row only to get the result's column names, which come from the query
     * itself, so an empty table still reports its columns. tableExists runs first, and the name is
     * then formatted into the SQL inside backticks.
     */
    public static boolean columnExists(SQLiteDatabase database, String tableName, String columnName) {
        if (tableExists(database, tableName)) {
            String selectQuery = String.format("SELECT * FROM `%s` LIMIT 1;", tableName);
            Cursor cursor = database.rawQuery(selectQuery, null);
            if (cursor != null) {
                if (cursor.getColumnIndex(columnName) >= 0) {
                    cursor.close();
                    return true;
                }
                cursor.close();
            }
        }

        return false;
    }

    /**
     * Submits the image-downsampling cleanup until its done flag is set; the task sets that flag
     * only at its end, so two calls made before it finishes both submit it.
     */
    protected void cleanUpForImageDownsamplingIfNeeded() {
        SharedPreferences sharedPrefs = _sharedPreferencesFactory.getSharedPreferences("UpgradePrefs", Context.MODE_PRIVATE);
        boolean cleanUpDone = sharedPrefs.getBoolean("cleanUpForImageDownsamplingDone", false);
        if (!cleanUpDone) {
            _backgroundExecutor.execute(_cleanUpForImageDownsampling);
        }
    }

    /**
     * Same pattern for the legacy folio folders and their done flag.
     */
    protected void cleanUpLegacyViewerFoliosIfNeeded() {
        SharedPreferences sharedPrefs = _sharedPreferencesFactory.getSharedPreferences("UpgradePrefs", Context.MODE_PRIVATE);
        boolean cleanUpLegacyFoliosDone = sharedPrefs.getBoolean("cleanUpLegacyFoliosDone", false);
        if (!cleanUpLegacyFoliosDone) {
            _backgroundExecutor.execute(_cleanUpLegacyFolios);
        }
    }

    /**
     * The flag has three states. When it is absent, the task has never started and runs only when
     * the old version is below 2015.0. When it is present and false, a run began without finishing
     * and is repeated whatever the version. When it is true, nothing runs. The true default in
     * getBoolean never applies, because contains has already confirmed the key.
     */
    protected void cleanUpClassicViewerFoliosIfNeeded(Version oldVersion) {
        SharedPreferences sharedPrefs = _sharedPreferencesFactory.getSharedPreferences("UpgradePrefs", Context.MODE_PRIVATE);
        if (!sharedPrefs.contains("cleanUpClassicFoliosDone")) {
            if (oldVersion.compareTo(new Version(2015, 0)) < 0) {
                _backgroundExecutor.execute(_cleanUpClassicFolios);
            }
        } else if (!sharedPrefs.getBoolean("cleanUpClassicFoliosDone", true)) {
            _backgroundExecutor.execute(_cleanUpClassicFolios);
        }
    }
}

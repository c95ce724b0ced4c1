/*
 * Brings an installed app's files, preferences and SQLite schema up to date after an upgrade.
 * upgradeViewer reads the last recorded viewer version from the "UpgradePrefs" preferences and
 * queues up to three file cleanups on the background executor. Each cleanup is guarded by its own
 * boolean flag in those same preferences, which the cleanup task writes when it finishes. For
 * viewers older than 2015.0, upgradeViewer then queues a device re-registration and clears
 * "DevicePrefs" before recording "2015.8.0" as the current version. upgradeDatabase applies schema
 * steps one after another, running every step whose threshold is above the database's old version.
 */
package com.cytaza.android2.persistence;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.cytaza.android2.MainApplication;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.entitlement.EntitlementService;
import com.cytaza.android2.persistence.upgrades.TypedIdsUpgrade;
import com.cytaza.android2.persistence.upgrades.UnversionedReferenceUpgrade;
import com.cytaza.android2.utils.FileUtils;
import com.cytaza.android2.utils.SharedPreferencesFactory;
import com.cytaza.android2.utils.StorageUtils;
import com.cytaza.android2.utils.Version;
import com.cytaza.android2.utils.concurrent.BackgroundExecutor;

import java.io.File;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
@SuppressWarnings({ "PMD.AvoidUsingSQL", "PMD.LongVariable", "PMD.AvoidDuplicateLiterals" })
public class UpgradeHelper
{
    // All five dependencies are package-private so the injector in the same package can assign
    // them; they are null until injection, so no method here may run before that.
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

    // Wipes the whole external files directory and the cache directory, then sets the flag that
    // stops cleanUpForImageDownsamplingIfNeeded from scheduling it again.
    @SuppressWarnings("PMD.AccessorClassGeneration")
    Runnable _cleanUpForImageDownsampling = new Runnable()
    {
        @Override
        public void run()
        {
            // Mode 0 is Context.MODE_PRIVATE; every method in this class uses the same
            // "UpgradePrefs" file, so all the flags and the stored version live together.
            SharedPreferences prefs = _sharedPreferencesFactory.getSharedPreferences("UpgradePrefs", 0);

            // getExternalFilesDir returns null when shared storage is unavailable, which is why
            // only this directory is null-checked before deletion.
            File storageDir = MainApplication.getAppContext().getExternalFilesDir(null);
            File cacheDir = MainApplication.getAppContext().getCacheDir();

            // Delete the external files directory
            if (storageDir != null)
            {
                _fileUtils.recursiveDelete(storageDir, null);
            }

            // Delete the cache directory
            _fileUtils.recursiveDelete(cacheDir, null);

            SharedPreferences.Editor editor = prefs.edit();
            // The flag is written only after both deletions return, so if the process dies partway
            // through, the flag stays unset and the cleanup is queued again on the next launch.
            editor.putBoolean("cleanUpForImageDownsamplingDone", true);

            editor.apply();
        }
    };

    // Removes only the three named subfolders under the external files directory and leaves the
    // rest of it alone, then marks the legacy cleanup as done.
    @SuppressWarnings("PMD.AccessorClassGeneration")
    Runnable _cleanUpLegacyFolios = new Runnable()
    {
        @Override
        public void run()
        {
            SharedPreferences prefs = _sharedPreferencesFactory.getSharedPreferences("UpgradePrefs", 0);

            File storageDir = MainApplication.getAppContext().getExternalFilesDir(null);
            String[] DIRS_TO_DELETE = { ".library", ".previews", ".temp" };
            for (int i = 0; i < DIRS_TO_DELETE.length; i++)
            {
                String fn = DIRS_TO_DELETE[i];
                File dir = _fileUtils.createFile(storageDir, fn);
                // The exists and isDirectory check skips names that are missing or that are plain
                // files, so a partly cleaned tree does not stop the loop.
                if (dir.exists() && dir.isDirectory())
                {
                    _fileUtils.recursiveDelete(dir, null);
                }
            }
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("cleanUpLegacyFoliosDone", true);

            editor.apply();
        }
    };

    // Removes classic-viewer data from the private app directories, the external files and cache
    // directories, every external storage directory and the image loader cache directories.
    @SuppressWarnings("PMD.AccessorClassGeneration")
    Runnable _cleanUpClassicFolios = new Runnable()
    {
        @Override
        public void run()
        {
            SharedPreferences prefs = _sharedPreferencesFactory.getSharedPreferences("UpgradePrefs", 0);

            // Mark the cleanup as in progress so that it runs again if it gets interrupted.
            SharedPreferences.Editor editor = prefs.edit();
            // Writing false first turns the flag from absent into present-but-false, so that
            // cleanUpClassicViewerFoliosIfNeeded takes its rerun branch if this task is
            // interrupted before the final write.
            editor.putBoolean("cleanUpClassicFoliosDone", false);
            editor.apply();

            // Delete classic thumbnail cache and classic webviewutils related data
            DpsLog.d(DpsLogCategory.UPGRADE, "[CleanUpClassic] Clean up classic thumbnail cache and classic webviewutils related data");
            String[] DIRS_TO_DELETE = { "FolioPreviewProviderCache", "webview", "webdb" };
            for (int i = 0; i < DIRS_TO_DELETE.length; i++)
            {
                String fn = DIRS_TO_DELETE[i];
                // getDir resolves a private directory under the app's data folder and creates it
                // if it is missing, so the exists check mostly guards against a name that already
                // exists as a plain file.
                File dir = MainApplication.getAppContext().getDir(fn, Context.MODE_PRIVATE);
                if (dir.exists() && dir.isDirectory())
                {
                    DpsLog.d(DpsLogCategory.UPGRADE, "[CleanUpClassic] Deleting folder: %s", dir.toString());
                    _fileUtils.recursiveDelete(dir, null);
                }
            }

            // Cleanup internal SDCard, cache dir
            DpsLog.d(DpsLogCategory.UPGRADE, "[CleanUpClassic] Clean up internal sdcard and cache directory");
            File storageDir = MainApplication.getAppContext().getExternalFilesDir(null);
            File cacheDir = MainApplication.getAppContext().getCacheDir();
            if (storageDir != null)
            {
                DpsLog.d(DpsLogCategory.UPGRADE, "[CleanUpClassic] Deleting folder: %s", storageDir.toString());
                _fileUtils.recursiveDelete(storageDir, null);
            }

            DpsLog.d(DpsLogCategory.UPGRADE, "[CleanUpClassic] Deleting folder: %s", cacheDir.toString());
            _fileUtils.recursiveDelete(cacheDir, null);

            // Cleanup external SDCard if not null
            DpsLog.d(DpsLogCategory.UPGRADE, "[CleanUpClassic] Delete external SD card");
            // The list may contain null entries, which the loop below skips along with anything
            // that is not an existing directory.
            List<File> externalDirs = _storageUtils.getExternalStorageDirs(null);
            for (File dir : externalDirs)
            {
                if (dir != null && dir.exists() && dir.isDirectory())
                {
                    DpsLog.d(DpsLogCategory.UPGRADE, "[CleanUpClassic] Deleting folder: %s", dir.toString());
                    _fileUtils.recursiveDelete(dir, null);
                }
            }

            // Cleanup the Android Universal Image Loader cache directories
            DpsLog.d(DpsLogCategory.UPGRADE, "[CleanUpClassic] Delete Custom store images cache");
            List<File> aulCacheDirectories = _storageUtils.getAndroidUniversalImageLoaderCacheDirectories();
            for (File dir : aulCacheDirectories)
            {
                if (dir != null && dir.exists() && dir.isDirectory())
                {
                    DpsLog.d(DpsLogCategory.UPGRADE, "[CleanUpClassic] Deleting folder: %s", dir.toString());
                    _fileUtils.recursiveDelete(dir, null);
                }
            }

            // Update the cleanup flag to indicate that the cleanup operation is finished successfully.
            editor.putBoolean("cleanUpClassicFoliosDone", true);
            editor.apply();
        }
    };

    // The injector constructs the helper through this constructor and then sets its fields.
    public UpgradeHelper()
    {
    }

    // Order matters here: the old version is read before any write, the three cleanups are only
    // queued (they run later on the background executor), and setCurrentVersion runs last. For
    // example, with no stored version and no entitlement ticket, oldVersion is 0.0.0, so the
    // classic cleanup is queued if its flag is absent, and then the version is recorded and the
    // method returns.
    public void upgradeViewer()
    {
        Version currentVersion = Version.fromString("2015.8.0");
        Version oldVersion = getOldVersion();
        // These checks run before the version comparisons, so they are evaluated on every call,
        // even when the version has not changed; their own preference flags decide whether
        // anything is queued.
        cleanUpLegacyViewerFoliosIfNeeded();
        cleanUpForImageDownsamplingIfNeeded();
        cleanUpClassicViewerFoliosIfNeeded(oldVersion);

        // If oldVersion and currentVersion are the same then return right away
        if (oldVersion.equals(currentVersion))
        {
            // When the stored version already equals the current one, nothing is rewritten and
            // nothing is cleared.
            return;
        }
        // If oldVersion is unknown and there is no easily detectable old version of the app installed at all
        if (oldVersion.equals(new Version(0, 0, 0)) && !oldPreferencesFound())
        {
            // With no stored version and no entitlement ticket, the device has nothing to migrate,
            // so only the current version is recorded.
            setCurrentVersion();
            return;
        }
        // This branch is reached both for a stored version that compares below 2015.0 and for an
        // unknown version (0.0.0) when an entitlement ticket exists.
        if (oldVersion.compareTo(new Version(2015, 0)) < 0)
        {
            // Use previous viewer version to determine if we should
            // queue a re-registration request
            _entitlementService.queueReregisterDevice();

            // Clear device preferences (upgrade prefs are kept)
            _sharedPreferencesFactory.getSharedPreferences("DevicePrefs", 0)
                    .edit().clear().apply();
        }
        // Recording the version at the end is what makes the equality check above return early on
        // the next launch.
        setCurrentVersion();
    }

    // The blocks use separate if statements, not else-if, so a database at version 1 runs every
    // block in ascending order up to 25. The tableExists guards let a step skip tables that a
    // database never had or that an earlier block dropped. newVersion is used only in the
    // version-25 step, where it is appended to collection ids.
    public void upgradeDatabase(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        if (oldVersion < 2)
        {
            if (tableExists(db, "article"))
            {
                // Recreate the article table with the new schema and copy over the existing rows
                db.execSQL("CREATE TABLE `article_temp` (`articleScrollPosition` BLOB , `orientations` VARCHAR , `title` VARCHAR , "
                        + "`description` TEXT , `author` VARCHAR , `kicker` VARCHAR , `hasPhoto` SMALLINT , `hasVideo` SMALLINT , "
                        + "`hasAudio` SMALLINT , `hasSlideshow` SMALLINT , `isAdvertisement` SMALLINT , "
                        + "`hideFromToc` SMALLINT , `portraitPages` INTEGER , `landscapePages` INTEGER , `portraitSmoothScrolling` SMALLINT , "
                        + "`landscapeSmoothScrolling` SMALLINT , `targetDimensions` BLOB , `formatVersion` BLOB , "
                        + "`targetViewerVersion` BLOB , `portraitThumbnail` VARCHAR , `landscapeThumbnail` VARCHAR , "
                        + "`tocThumbnail` VARCHAR , `lastUpdated` VARCHAR , `alwaysDisplayOverlays` SMALLINT , "
                        + "`enableZooming` SMALLINT , `collectionData` TEXT , `index` INTEGER , `id` VARCHAR , "
                        + "`folioId` VARCHAR , `section` VARCHAR , `downloadSize` BIGINT , `uncompressedSize` BIGINT , `md5` VARCHAR , "
                        + "`downloadPriority` VARCHAR , `currentServerVersion` INTEGER , `installedVersion` INTEGER , "
                        + "`isInstalled` SMALLINT , `currentStateChangingOperation` VARCHAR , `tempFile` BLOB , `localStorageId` VARCHAR , "
                        + "`localRoot` BLOB , PRIMARY KEY (`localStorageId`) );");
                // Copy, drop, then rename swaps the new table in under the old name; dropping
                // first would lose the rows.
                db.execSQL("INSERT INTO `article_temp` SELECT * FROM `article`;");
                db.execSQL("DROP TABLE `article`;");
                db.execSQL("ALTER TABLE `article_temp` RENAME TO `article`;");
            }

            if (tableExists(db, "otherfoliopart"))
            {
                // This uses the same copy, drop and rename pattern as the article table, with the
                // same requirement that the old table's columns line up with this list.
                db.execSQL("CREATE TABLE `otherfoliopart_temp` (`id` VARCHAR , `folioId` VARCHAR , "
                        + "`section` VARCHAR , `downloadSize` BIGINT , `uncompressedSize` BIGINT , `md5` VARCHAR , "
                        + "`downloadPriority` VARCHAR , `currentServerVersion` INTEGER , `installedVersion` INTEGER , "
                        + "`isInstalled` SMALLINT , `currentStateChangingOperation` VARCHAR , `tempFile` BLOB , "
                        + "`localStorageId` VARCHAR , `localRoot` BLOB , PRIMARY KEY (`localStorageId`) );");
                db.execSQL("INSERT INTO `otherfoliopart_temp` SELECT * FROM `otherfoliopart`;");
                db.execSQL("DROP TABLE `otherfoliopart`;");
                db.execSQL("ALTER TABLE `otherfoliopart_temp` RENAME TO `otherfoliopart`;");
            }

            // Drop the unsupported partdownload table
            db.execSQL("DROP TABLE IF EXISTS `partdownload`;");
        }
        if (oldVersion < 3)
        {
            if (tableExists(db, "folio"))
            {
                db.execSQL("ALTER TABLE `folio` ADD COLUMN `isInstantViewable` SMALLINT;");
                db.execSQL("ALTER TABLE `folio` ADD COLUMN `storeDescription` TEXT;");
            }
        }
        if (oldVersion < 4)
        {
            if (tableExists(db, "article"))
            {
                db.execSQL("ALTER TABLE `article` ADD COLUMN `isTrustedContent` SMALLINT;");
            }
            if (tableExists(db, "folio"))
            {
                // The new column is filled from isFree: 1 gives 'free', 0 gives the row's
                // entitlementType, and any other value gives NULL. Only rows with installedVersion
                // above -1 are updated; all others stay NULL.
                db.execSQL("ALTER TABLE `folio` ADD `downloadEntitlementType` VARCHAR;");
                db.execSQL("UPDATE `folio` SET `downloadEntitlementType` = CASE `isFree` WHEN 1 THEN 'free' "
                        + "WHEN 0 THEN `entitlementType` END WHERE `installedVersion` > -1;");
            }
        }
        if (oldVersion < 5)
        {
            if (tableExists(db, "folio"))
            {
                db.execSQL("ALTER TABLE `folio` ADD `priceAmountMicros` VARCHAR;");
                db.execSQL("ALTER TABLE `folio` ADD `priceCurrencyCode` VARCHAR;");
            }
        }
        if (oldVersion < 6)
        {
            if (tableExists(db, "folio"))
            {
                // Add shouldPersist column to Folio table and set it to true.
                db.execSQL("ALTER TABLE `folio` ADD `shouldPersist` SMALLINT;");
                // Existing rows get 1 because a column added by ALTER TABLE is NULL in every row
                // that already exists.
                db.execSQL("UPDATE `folio` SET `shouldPersist` = 1;");

                // Add volumeId column to Folio table and set it to internal where applicable.
                db.execSQL("ALTER TABLE `folio` ADD `volumeId` VARCHAR;");
                // Rows with installedVersion -1 have their localRoot cleared, so only installed
                // rows keep a storage root and get the 'internal' volume below.
                db.execSQL("UPDATE `folio` SET `localRoot` = NULL WHERE `installedVersion` == -1;");

                /** Any installed item must have the volumeId field set to internal. */
                db.execSQL("UPDATE `folio` SET `volumeId` = 'internal' WHERE `installedVersion` > -1;");
            }

            // Add shouldPersist and volumeId columns to Article table.
            if (tableExists(db, "article"))
            {
                db.execSQL("ALTER TABLE `article` ADD `shouldPersist` SMALLINT;");
                db.execSQL("UPDATE `article` SET `shouldPersist` = 1;");

                db.execSQL("ALTER TABLE `article` ADD `volumeId` VARCHAR;");
            }

            if (tableExists(db, "section"))
            {
                // Add shouldPersist column to Section table and set it to true.
                db.execSQL("ALTER TABLE `section` ADD `shouldPersist` SMALLINT;");
                db.execSQL("UPDATE `section` SET `shouldPersist` = 1;");

                // Add volumeId column to Section table.
                db.execSQL("ALTER TABLE `section` ADD `volumeId` VARCHAR;");
            }

            if (tableExists(db, "otherfoliopart"))
            {
                /**
                 * Add shouldPersist column to OtherFolioPart table and set it to true.
                 */
                db.execSQL("ALTER TABLE `otherfoliopart` ADD `shouldPersist` SMALLINT;");
                db.execSQL("UPDATE `otherfoliopart` SET `shouldPersist` = 1;");

                /**
                 * Add volumeId column to OtherFolioPart table.
                 */
                db.execSQL("ALTER TABLE `otherfoliopart` ADD `volumeId` VARCHAR;");
            }
        }
        // For databases older than 20, the tables altered in the steps above are dropped here, so
        // those earlier changes matter only for the order in which the steps run.
        if (oldVersion < 20)
        {
            // Drop all tables of the old store schema.
            db.execSQL("DROP TABLE IF EXISTS `foliopreviewrecord`;");
            db.execSQL("DROP TABLE IF EXISTS `folio`;");
            db.execSQL("DROP TABLE IF EXISTS `article`;");
            db.execSQL("DROP TABLE IF EXISTS `section`;");
            db.execSQL("DROP TABLE IF EXISTS `otherfoliopart`;");
            db.execSQL("DROP TABLE IF EXISTS `sectiondownload`;");
            db.execSQL("DROP TABLE IF EXISTS `foliodownload`;");
            db.execSQL("DROP TABLE IF EXISTS `folioupdate`;");
            db.execSQL("DROP TABLE IF EXISTS `folioarchive`;");
            db.execSQL("DROP TABLE IF EXISTS `sectionupdate`;");
            db.execSQL("DROP TABLE IF EXISTS `subscription`;");
        }
        // The article and collection tables dropped here are the reason the later steps check
        // tableExists before touching them.
        if (oldVersion < 21)
        {
            // Drop all tables of the previous store schema.
            db.execSQL("DROP TABLE IF EXISTS `article`;");
            db.execSQL("DROP TABLE IF EXISTS `banner`;");
            db.execSQL("DROP TABLE IF EXISTS `cardtemplate`;");
            db.execSQL("DROP TABLE IF EXISTS `collection`;");
            db.execSQL("DROP TABLE IF EXISTS `collectionelement`;");
            db.execSQL("DROP TABLE IF EXISTS `layout`;");
            db.execSQL("DROP TABLE IF EXISTS `layoutcardtemplate`;");
            db.execSQL("DROP TABLE IF EXISTS `publication`;");
            db.execSQL("DROP TABLE IF EXISTS `pagedchunk`;");
            db.execSQL("DROP TABLE IF EXISTS `tile`;");
        }
        // Update content href of articles
        if (oldVersion < 22)
        {
            // This is a separate helper because it needs a row-by-row rewrite instead of a single
            // SQL statement.
            updateContentHref(db);
        }
        if (oldVersion < 23)
        {
            // These two upgrades run before the collection columns are added below, so they see
            // the collection table as it was before this step.
            TypedIdsUpgrade.execute(db);
            UnversionedReferenceUpgrade.execute(db);

            if (tableExists(db, "collection"))
            {
                db.execSQL("ALTER TABLE `collection` ADD `pinState` INTEGER;");
                // Each new column is set to an explicit default because existing rows would
                // otherwise hold NULL.
                db.execSQL("UPDATE `collection` SET `pinState` = 0;");

                db.execSQL("ALTER TABLE `collection` ADD `allowDownload` SMALLINT;");
                db.execSQL("UPDATE `collection` SET `allowDownload` = 1;");
            }
        }
        if (oldVersion < 24)
        {
            if (tableExists(db, "collection"))
            {
                db.execSQL("ALTER TABLE `collection` ADD `lastAccessedTime` BIGINT;");
                db.execSQL("UPDATE `collection` SET `lastAccessedTime` = 0;");

                db.execSQL("ALTER TABLE `collection` ADD `tempRoot` BLOB;");
                db.execSQL("UPDATE `collection` SET `tempRoot` = NULL;");

                db.execSQL("ALTER TABLE `collection` ADD `localStorageId` STRING;");
                db.execSQL("UPDATE `collection` SET `localStorageId` = NULL;");

                db.execSQL("ALTER TABLE `collection` ADD `localRoot` BLOB;");
                db.execSQL("UPDATE `collection` SET `localRoot` = NULL;");

                db.execSQL("ALTER TABLE `collection` ADD `downloadFlags` INTEGER;");
                db.execSQL("UPDATE `collection` SET `downloadFlags` = 0;");
            }

            // Clear the image disk cache
            DiskCache.Factory diskCacheFactory = new InternalCacheDiskCacheFactory(MainApplication.getAppContext());
            DiskCache diskCache = diskCacheFactory.build();
            diskCache.clear();
        }
        if (oldVersion < 25)
        {
            /*
             * Add new importance column to the Article and Banner
             * and advertiser column to the Article.
             */
            if (tableExists(db, "article"))
            {
                db.execSQL("ALTER TABLE `article` ADD `importance` STRING;");
                db.execSQL("ALTER TABLE `article` ADD `advertiser` STRING;");
            }
            if (tableExists(db, "banner"))
            {
                db.execSQL("ALTER TABLE `banner` ADD `importance` STRING;");
            }
            // Update collection with restricted content metadata map and versioned ids.
            if (tableExists(db, "collection"))
            {
                // Create a new column to collection for restricted content metadata map
                db.execSQL("ALTER TABLE `collection` ADD `restrictedContentMetadataMap` BLOB;");
                db.execSQL("UPDATE `collection` SET `restrictedContentMetadataMap` = NULL;");

                // Update latest version if it is null e.g. the currently installed collection
                db.execSQL("UPDATE `collection` SET `latestVersion` = SUBSTR(`id`, 15) WHERE `latestVersion` IS NULL;");

                // Append the database version to the collection id
                db.execSQL("UPDATE `collection` SET `id` = `id` || '-" + newVersion + "';");
            }

            /*
             * Update collection element with collection id and content element id for collection, article, and
             * banner
             */
            if (tableExists(db, "collectionelement"))
            {
                // collectionId is suffixed the same way as collection.id above, so the references
                // still match the renamed collections.
                db.execSQL("UPDATE `collectionelement` SET `collectionId` = `collectionId` || '-" + newVersion
                        + "';");
                db.execSQL("UPDATE `collectionelement` SET `contentElementType` = 'FILTERED_COLLECTION' "
                        + "WHERE `contentElementType` = 'VIEW';");
                // Element ids gain a type prefix, for example "x1" with type ARTICLE becomes
                // "Article::::x1"; rows already renamed to FILTERED_COLLECTION are not matched by
                // either statement.
                db.execSQL("UPDATE `collectionelement` SET `contentElementId` = "
                        + "'Article::::' || `contentElementId` WHERE `contentElementType` = 'ARTICLE';");
                db.execSQL("UPDATE `collectionelement` SET `contentElementId` = "
                        + "'Banner::::' || `contentElementId` WHERE `contentElementType` = 'BANNER';");
            }

            // Update page chunk with collection id
            if (tableExists(db, "pagedchunk"))
            {
                db.execSQL("UPDATE `pagedchunk` SET `collectionId` = `collectionId` || '-" + newVersion + "';");
            }

            // Update non versioned reference with collectionId and version information
            if (tableExists(db, "unversionedreference"))
            {
                // Add try auto update and force auto update columns, defaulting to 0
                // and set to 1 for collections
                db.execSQL("ALTER TABLE `unversionedreference` ADD `tryAutoUpdate` SMALLINT;");
                db.execSQL("UPDATE `unversionedreference` SET `tryAutoUpdate` = 0;");
                // Both auto-update flags are set before the rewrite below, because afterwards the
                // values start with 'Filtered' and no longer match LIKE 'Collection::::%'.
                db.execSQL("UPDATE `unversionedreference` SET `tryAutoUpdate` = 1 "
                        + "WHERE `currentVersion` LIKE 'Collection::::%';");
                db.execSQL("ALTER TABLE `unversionedreference` ADD `forceAutoUpdate` SMALLINT;");
                db.execSQL("UPDATE `unversionedreference` SET `forceAutoUpdate` = 0;");
                db.execSQL("UPDATE `unversionedreference` SET `forceAutoUpdate` = 1 "
                        + "WHERE `currentVersion` LIKE 'Collection::::%';");

                // Update collection information
                db.execSQL("UPDATE `unversionedreference` SET `currentVersion` = 'Filtered'"
                        + " || `currentVersion`"
                        + " || '-" + newVersion + "'"
                        + " || '::::NO_HASH'"
                        + " WHERE `currentVersion` LIKE 'Collection::::%';");

                db.execSQL("UPDATE `unversionedreference` SET `latestVersion` = 'Filtered'"
                        + " || `latestVersion`"
                        + " || '-" + newVersion + "'"
                        + " || '::::NO_HASH'"
                        + " WHERE `latestVersion` LIKE 'Collection::::%';");
            }
            // Create new filtered collection data table
            if (tableExists(db, "collection"))
            {
                // Create new Filtered Collection default data table
                db.execSQL("CREATE TABLE `filteredcollectiondata` ("
                        + "`collectionId` VARCHAR , "
                        + "`pinState` INTEGER , "
                        + "`lastAccessedTime` BIGINT , "
                        + "`tempRoot` BLOB , "
                        + "`localStorageId` VARCHAR , "
                        + "`localRoot` BLOB , "
                        + "`downloadFlags` INTEGER , "
                        + "`visibilityMap` BLOB , "
                        + "`visibilityHash` VARCHAR , "
                        + "PRIMARY KEY (`collectionId`) );");
                // Copy over data from collection table
                db.execSQL("INSERT INTO 'filteredcollectiondata' "
                        + "(`collectionId`, `pinState`, `lastAccessedTime`, `tempRoot`, "
                        + "`localStorageId`, `localRoot`, `downloadFlags`) "
                        + "SELECT `id`, `pinState`, `lastAccessedTime`, `tempRoot`, "
                        + "`localStorageId`, `localRoot`, `downloadFlags` "
                        + "FROM `collection`;");
                // Update filtered collection id with 'Filtered' prefix and default no hash
                db.execSQL("UPDATE `filteredcollectiondata` SET `collectionId`"
                        + " = 'Filtered' || `collectionId`"
                        + " || '::::NO_HASH';");
                // Set nullable fields to null
                db.execSQL("UPDATE `filteredcollectiondata` "
                        + "SET `visibilityMap` = NULL;");
                // These columns are absent from the insert list above, so they are already NULL;
                // the updates only make that explicit.
                db.execSQL("UPDATE `filteredcollectiondata` "
                        + "SET `visibilityHash` = NULL;");
                // Create new collection table with out deleted properties
                db.execSQL("CREATE TABLE `collection_temp` ("
                        + "`openTo` VARCHAR , "
                        + "`allowDownload` SMALLINT , "
                        + "`horizontalNavigation` SMALLINT , "
                        + "`layoutId` VARCHAR , "
                        + "`cardMatrix` BLOB , "
                        + "`readingPosition` VARCHAR , "
                        + "`findElementHref` VARCHAR , "
                        + "`backgroundHref` BLOB , "
                        + "`openCount` INTEGER , "
                        + "`restrictedContentMetadataMap` BLOB , "
                        + "`title` VARCHAR , "
                        + "`shortTitle` VARCHAR , "
                        + "`abstract` TEXT , "
                        + "`shortAbstract` VARCHAR , "
                        + "`category` VARCHAR , "
                        + "`department` VARCHAR , "
                        + "`author` VARCHAR , "
                        + "`authorUrl` VARCHAR , "
                        + "`isAd` SMALLINT , "
                        + "`thumbnailHref` BLOB , "
                        + "`socialSharingUrl` VARCHAR , "
                        + "`productIds` VARCHAR , "
                        + "`isUpgradePending` SMALLINT , "
                        + "`id` VARCHAR , "
                        + "`entityId` VARCHAR , "
                        + "`publicationId` VARCHAR , "
                        + "`latestVersion` VARCHAR , "
                        + "`name` VARCHAR , "
                        + "`version` VARCHAR , "
                        + "`published` VARCHAR , "
                        + "`created` VARCHAR , "
                        + "`modified` VARCHAR , "
                        + "`isShell` SMALLINT , "
                        + "`importance` STRING , "
                        + "`advertiser` STRING , "
                        + "PRIMARY KEY (`id`) );");
                // Copy over to new collection (ignore any deleted fields)
                db.execSQL("INSERT INTO `collection_temp` "
                        + "(`openTo`, `allowDownload`, `horizontalNavigation`, "
                        + "`layoutId`, `cardMatrix`, `readingPosition`, `findElementHref`, `backgroundHref`, "
                        + "`openCount`, `restrictedContentMetadataMap`, `title`, `shortTitle`, `abstract`, "
                        + "`shortAbstract`, `category`, `department`, `author`, `authorUrl`, `isAd`, `thumbnailHref`, "
                        + "`socialSharingUrl`, `productIds`, `isUpgradePending`, `id`, `entityId`, `publicationId`, "
                        + "`latestVersion`, `name`, `version`, `published`, `created`, `modified`, `isShell`) "
                        + "SELECT `openTo`, `allowDownload`, `horizontalNavigation`, "
                        + "`layoutId`, `cardMatrix`, `readingPosition`, `findElementHref`, `backgroundHref`, "
                        + "`openCount`, `restrictedContentMetadataMap`, `title`, `shortTitle`, `abstract`, "
                        + "`shortAbstract`, `category`, `department`, `author`, `authorUrl`, `isAd`, `thumbnailHref`, "
                        + "`socialSharingUrl`, `productIds`, `isUpgradePending`, `id`, `entityId`, `publicationId`, "
                        + "`latestVersion`, `name`, `version`, `published`, `created`, `modified`, `isShell` "
                        + "from `collection`;");
                // Remove old collection table and rename new to be old
                db.execSQL("DROP TABLE `collection`;");
                // Rows are copied before the drop, and the table is renamed only after the old one
                // is gone, so the name is never taken twice.
                db.execSQL("ALTER TABLE `collection_temp` RENAME TO `collection`;");
            }

        }
    }

    // Sets contentHref for every article that has a manifestHref by cutting the postfix's length
    // off its end. For example, "base/a1/folio/manifest.xml" becomes "base/a1". It cuts by length
    // alone and does not check the ending, so each manifestHref is expected to end with that
    // postfix.
    private void updateContentHref(SQLiteDatabase database)
    {
        if (!tableExists(database, "article"))
        {
            // Returning early handles databases whose article table was dropped by an earlier
            // step.
            return;
        }

        String postfixToTrimOff = "/folio/manifest.xml";

        Cursor cur = database.query("article",
                                    new String[] { "id", "manifestHref" },
                                    "manifestHref IS NOT NULL", null, null, null, null);

        while (cur.moveToNext())
        {
            String id = cur.getString(0);
            String href = cur.getString(1);

            String newHref = href.substring(0, href.length() - postfixToTrimOff.length());

            // Binding the values as arguments keeps quotes in the href or id from breaking the
            // statement.
            database.execSQL("UPDATE `article` SET `contentHref` = ? WHERE `id` = ?;",
                             new Object[] { newHref, id });
        }
        cur.close();
    }

    private boolean oldPreferencesFound()
    {
        // A stored entitlement ticket is taken as the sign that an earlier install exists even
        // when no viewer version was recorded.
        return _sharedPreferencesFactory.getSharedPreferences("EntitlementPrefs", 0)
                .getString("entitlementTicket", null) != null;
    }

    private Version getOldVersion()
    {
        // When the key is absent, this returns "0.0.0", the value upgradeViewer compares against
        // Version(0, 0, 0) to detect an unknown old version.
        return Version.fromString(_sharedPreferencesFactory.getSharedPreferences(
                "UpgradePrefs", 0).getString("oldViewerVersion", "0.0.0"));
    }

    @SuppressLint({ "CommitPrefEdits" })
    private void setCurrentVersion()
    {
        SharedPreferences prefs = _sharedPreferencesFactory.getSharedPreferences(
                "UpgradePrefs", 0);
        SharedPreferences.Editor editor = prefs.edit();
        // This literal has to match currentVersion in upgradeViewer, or the early return there
        // never fires and the upgrade branches run again on every launch.
        editor.putString("oldViewerVersion", "2015.8.0");
        editor.apply();
    }

    public static boolean tableExists(SQLiteDatabase database, String tableName)
    {
        // sqlite_master lists tables, indexes, views and triggers, and this query does not filter
        // by type, so any schema object with that name counts as found.
        Cursor cursor = database.rawQuery("SELECT `name` FROM `sqlite_master` WHERE `name` = ?;",
                new String[] { tableName });
        if (cursor != null)
        {
            // The cursor is closed on both paths; a null cursor is treated as "not found".
            if (cursor.getCount() > 0)
            {
                cursor.close();
                return true;
            }
            cursor.close();
        }
        return false;
    }

    protected void cleanUpForImageDownsamplingIfNeeded()
    {
        SharedPreferences prefs = _sharedPreferencesFactory.getSharedPreferences(
                "UpgradePrefs", 0);
        // The flag defaults to false when absent, so a fresh preferences file always queues the
        // task; the method returns at once while the task runs in the background.
        if (!prefs.getBoolean("cleanUpForImageDownsamplingDone", false))
        {
            _backgroundExecutor.execute(_cleanUpForImageDownsampling);
        }
    }

    protected void cleanUpLegacyViewerFoliosIfNeeded()
    {
        SharedPreferences prefs = _sharedPreferencesFactory.getSharedPreferences(
                "UpgradePrefs", 0);
        // Same pattern as the image cleanup: the legacy task runs until it records its own flag as
        // true.
        if (!prefs.getBoolean("cleanUpLegacyFoliosDone", false))
        {
            _backgroundExecutor.execute(_cleanUpLegacyFolios);
        }
    }

    // Clean up classic viewer data via a background task, either when upgrading from an older
    // version without the cleanup flag, or when a previous cleanup did not finish.
    protected void cleanUpClassicViewerFoliosIfNeeded(Version oldVersion)
    {
        // There are four cases. If the flag is absent and oldVersion is below 2015.0, the cleanup
        // is queued. If the flag is absent and the version is newer, nothing is queued, and the
        // flag stays absent, so the check repeats on each launch. If the flag is present and
        // false, an interrupted run is repeated. If the flag is present and true, nothing happens.
        SharedPreferences prefs = _sharedPreferencesFactory.getSharedPreferences(
                "UpgradePrefs", 0);

        // Only run the classic cleanup procedure if the flag is not present
        if (!prefs.contains("cleanUpClassicFoliosDone"))
        {
            // Only when upgrading from a version older than 2015.0
            if (oldVersion.compareTo(new Version(2015, 0)) < 0)
            {
                _backgroundExecutor.execute(_cleanUpClassicFolios);
            }
        }
        else
        {
            // Run the cleanup process if the operation was not previously successful
            if (!prefs.getBoolean("cleanUpClassicFoliosDone", true))
            {
                _backgroundExecutor.execute(_cleanUpClassicFolios);
            }
        }
    }
}

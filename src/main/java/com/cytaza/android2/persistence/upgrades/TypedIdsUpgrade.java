/*
 * Rewrites stored ids in place so that each one carries a type prefix. Ids and the columns that
 * point at them gain a prefix such as 'Layout::::', and publicationId columns gain 'urn:'. Link
 * columns are rewritten first and the entity tables' own ids after, with matching prefixes, so
 * references still join. Each UPDATE runs only if its table exists, and it changes every row of
 * that table.
 */
package com.cytaza.android2.persistence.upgrades;

import android.database.sqlite.SQLiteDatabase;

import com.cytaza.android2.persistence.UpgradeHelper;

/**
 * Replaces all IDs with types, where before it had not types.
 */
public class TypedIdsUpgrade {

    /**
     * Each statement prepends to the current value, so a second run would give
     * 'Layout::::Layout::::42'; this must run once per database. In SQLite 'x' || NULL is NULL, so
     * NULL ids stay NULL.
     */
    public static void execute(SQLiteDatabase database) {
        if(UpgradeHelper.tableExists(database, "collection")) {
            // Example: layoutId '42' becomes 'Layout::::42', which matches the layout.id rewritten
            // further down.
            database.execSQL("UPDATE `collection` SET `layoutId` = 'Layout::::' || `layoutId`;");
        }
        if(UpgradeHelper.tableExists(database, "collectionelement")) {
            database.execSQL("UPDATE `collectionelement` SET `collectionId` = 'Collection::::' || `collectionId`, `cardTemplateId` = 'CardTemplate::::' || `cardTemplateId`;");
        }
        if(UpgradeHelper.tableExists(database, "layoutcardtemplate")) {
            database.execSQL("UPDATE `layoutcardtemplate` SET `layoutId` = 'Layout::::' || `layoutId`, `cardTemplateId` = 'CardTemplate::::' || `cardTemplateId`;");
        }
        if(UpgradeHelper.tableExists(database, "pagedchunk")) {
            database.execSQL("UPDATE `pagedchunk` SET `collectionId` = 'Collection::::' || `collectionId`;");
        }
        if(UpgradeHelper.tableExists(database, "tile")) {
            database.execSQL("UPDATE `tile` SET `articleId` = 'Article::::' || `articleId`;");
        }
        if(UpgradeHelper.tableExists(database, "articlesharedresource")) {
            database.execSQL("UPDATE `articlesharedresource` SET `article` = 'Article::::' || `article`, `sharedResource` = 'SharedResource::::' || `sharedResource`;");
        }
        if(UpgradeHelper.tableExists(database, "publication")) {
            // In one row update, id '7' becomes 'Publication::::7' and publicationId 'abc' becomes
            // 'urn:abc'.
            database.execSQL("UPDATE `publication` SET `id` = 'Publication::::' || `id`, `publicationId` = 'urn:' || `publicationId`;");
        }
        // Second pass over collection, this time for its own id and publicationId; its layoutId
        // was already prefixed above.
        if(UpgradeHelper.tableExists(database, "collection")) {
            database.execSQL("UPDATE `collection` SET `id` = 'Collection::::' || `id`, `publicationId` = 'urn:' || `publicationId`;");
        }
        if(UpgradeHelper.tableExists(database, "layout")) {
            database.execSQL("UPDATE `layout` SET `id` = 'Layout::::' || `id`, `publicationId` = 'urn:' || `publicationId`;");
        }
        if(UpgradeHelper.tableExists(database, "cardtemplate")) {
            database.execSQL("UPDATE `cardtemplate` SET `id` = 'CardTemplate::::' || `id`, `publicationId` = 'urn:' || `publicationId`;");
        }
        if(UpgradeHelper.tableExists(database, "article")) {
            database.execSQL("UPDATE `article` SET `id` = 'Article::::' || `id`, `publicationId` = 'urn:' || `publicationId`;");
        }
        if(UpgradeHelper.tableExists(database, "banner")) {
            database.execSQL("UPDATE `banner` SET `id` = 'Banner::::' || `id`, `publicationId` = 'urn:' || `publicationId`;");
        }
        if(UpgradeHelper.tableExists(database, "sharedresource")) {
            database.execSQL("UPDATE `sharedresource` SET `id` = 'SharedResource::::' || `id`, `publicationId` = 'urn:' || `publicationId`;");
        }
    }
}

/*
 * Creates the unversionedreference table and fills it with one row per distinct entityId from the
 * publication and collection tables. Each row records the id of that entity's most recently
 * published row as both its current and its latest version. A table that does not exist is
 * skipped. Each entity's rows are fetched by a second query inside the loop over distinct
 * entityIds.
 */
package com.cytaza.android2.persistence.upgrades;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cytaza.android2.persistence.UpgradeHelper;

public class UnversionedReferenceUpgrade {

    public static void execute(SQLiteDatabase database) {
        String createTableSql =
            "CREATE TABLE IF NOT EXISTS `unversionedreference` (`entityId` VARCHAR , `currentVersion` VARCHAR , `latestVersion` VARCHAR , PRIMARY KEY (`entityId`) );";
        database.execSQL(createTableSql);

        upgradeTable(database, "publication");
        upgradeTable(database, "collection");
    }

    private static void upgradeTable(SQLiteDatabase database, String tableName) {
        if (UpgradeHelper.tableExists(database, tableName)) {
            // Distinct query (first argument true), so each entityId is visited once even when it
            // has many versioned rows.
            Cursor entityIdCursor =
                database.query(true, tableName, new String[] {"entityId"}, null, null, null, null,
                    null, null);
            try {
                while (entityIdCursor.moveToNext()) {
                    String entityId = entityIdCursor.getString(0);
                    // Newest first: for rows of one entityId published at 1 and at 5, moveToFirst
                    // lands on the row with 5.
                    Cursor entityCursor =
                        database.query(false, tableName, new String[] {"id", "published"},
                            "`entityId` = ?", new String[] {entityId}, null, null, "published DESC",
                            null);
                    String id;
                    try {
                        entityCursor.moveToFirst();
                        id = entityCursor.getString(0);
                    } finally {
                        entityCursor.close();
                    }
                    // Plain INSERT: an entityId that is already present, from an earlier run or
                    // from both tables, breaks the primary key and execSQL throws.
                    database.execSQL("INSERT INTO  `unversionedreference` (`entityId`, `currentVersion`, `latestVersion`) " +
                        "VALUES (?, ?, ?);", new Object[] {entityId, id, id});
                }
            } finally {
                entityIdCursor.close();
            }
        }
    }
}

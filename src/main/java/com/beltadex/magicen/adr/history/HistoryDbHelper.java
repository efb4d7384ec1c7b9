/*
 * Creates and upgrades the SQLite file holding the history table that HistoryDao reads, at schema
 * version 2.
 */
package com.beltadex.magicen.adr.history;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class HistoryDbHelper extends SQLiteOpenHelper {

    public HistoryDbHelper(Context context) {
        super(context, "magic-english-core.db", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Builds the full version 2 layout, videoIndex included, so fresh installs never pass
        // through onUpgrade.
        String sql = "CREATE TABLE IF NOT EXISTS history (_id INTEGER PRIMARY KEY AUTOINCREMENT, videoId TEXT, videoType INTEGER, name TEXT, cover TEXT, level INTEGER, videoIndex INTEGER, timestamp INTEGER, duration INTEGER, currentPosition INTEGER)";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the step from version 1 is handled; rows that already exist get NULL in the added
        // videoIndex column.
        if (oldVersion == 1) {
            String sql = "ALTER TABLE history ADD COLUMN videoIndex INTEGER";
            db.execSQL(sql);
        }
    }
}

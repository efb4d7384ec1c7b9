/*
 * Supplies the SQLite database for the downloader: one helper per process opens
 * magicen-download.db at schema version 1 and, when the file is first created, builds the mu_video
 * table that holds one row per video download.
 */
package com.beltadex.magicen.adr.downloader.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.Nullable;

public class DownloadDatabaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "magicen-download.db";
    private static final int DB_VERSION = 1;

    /**
     * Volatile makes the instance built inside the lock visible to threads that read it in the
     * unlocked first check.
     */
    private static volatile DownloadDatabaseHelper instance;

    public DownloadDatabaseHelper(@Nullable Context context) {
        super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
    }

    public static DownloadDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (DownloadDatabaseHelper.class) {
                if (instance == null) {
                    instance = new DownloadDatabaseHelper(context);
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // 创建视频表
        String createTableSql = "CREATE TABLE IF NOT EXISTS mu_video (_id INTEGER PRIMARY KEY AUTOINCREMENT, videoId TEXT, albumId TEXT, mediaIndex INTEGER, videoType TEXT, url TEXT, name TEXT, cover TEXT, path TEXT, fileSize INTEGER, status INTEGER)";
        // IF NOT EXISTS keeps this from failing when the table is already present.
        db.execSQL(createTableSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}

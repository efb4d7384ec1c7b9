/*
 * Stores download tasks in the mu_video table and rebuilds DownloadTask objects from its rows. The
 * constructor opens a writable and a readable handle from one shared helper. Insert, update and
 * delete go through the writable handle, and every query goes through the readable one. Each read
 * method copies the columns of a row onto a DownloadTask the same way, and then sets the
 * downloaded size from the length of the file at the saved path. Lookups and deletes are keyed by
 * videoId, but updates are keyed by _id, so updateTask needs a task that came from one of the read
 * methods.
 */
package com.beltadex.magicen.adr.downloader.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.beltadex.magicen.adr.downloader.entity.DownloadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * All methods catch every exception and only print its stack trace, so callers never see a failure
 * and must check for null or empty results instead.
 */
public class VideoDao {

    /**
     * Both handles are taken once in the constructor and kept for the lifetime of this object.
     * Nothing in this class closes them.
     */
    private SQLiteDatabase writableDatabase;
    private SQLiteDatabase readableDatabase;

    /**
     * The constructor is package-private, so instances can only be created inside the database
     * package. DownloadDatabaseHelper.getInstance supplies the helper that both handles are opened
     * from.
     */
    VideoDao(Context context) {
        SQLiteOpenHelper databaseHelper = DownloadDatabaseHelper.getInstance(context);
        writableDatabase = databaseHelper.getWritableDatabase();
        readableDatabase = databaseHelper.getReadableDatabase();
    }

    /**
     * Writes ten columns taken from the task. The downloaded size and the row id are not stored:
     * the size is recomputed from the file on each read, and _id is assigned by the database.
     */
    public void insertTask(DownloadTask task) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("videoId", task.getTaskKey());
            contentValues.put("albumId", task.getAlbumId());
            contentValues.put("mediaIndex", task.getMediaIndex());
            contentValues.put("videoType", task.getType());
            contentValues.put("url", task.getUrl());
            contentValues.put("name", task.getFileName());
            contentValues.put("cover", task.getCoverUrl());
            contentValues.put("path", task.getSavePath());
            contentValues.put("fileSize", task.getTotalSize());
            contentValues.put("status", task.getStatus());
            // SQLiteDatabase.insert reports an error by returning -1, not by throwing. That result
            // is discarded here, as is the new row id, so the passed task never learns its _id.
            // The "_id" argument only matters when the values are empty, which cannot happen
            // because ten values are always put.
            writableDatabase.insert("mu_video", "_id", contentValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a task built from the first row whose videoId matches, or null when no row matches
     * or the query itself fails. If several rows share a videoId, only the first one the cursor
     * returns is used.
     */
    public DownloadTask findByVideoId(String videoId) {
        DownloadTask task = null;
        Cursor cursor = null;
        try {
            cursor = readableDatabase.rawQuery("SELECT * FROM mu_video WHERE videoId = ?", new String[]{videoId});
            // moveToFirst returns false on an empty result, which leaves task null.
            if (cursor != null && cursor.moveToFirst()) {
                task = new DownloadTask();
                // getColumnIndexOrThrow throws if a column is missing from the table. That
                // exception lands in the catch block, and the partly filled task built so far is
                // still returned.
                task.setRowId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
                task.setTaskKey(cursor.getString(cursor.getColumnIndexOrThrow("videoId")));
                task.setAlbumId(cursor.getString(cursor.getColumnIndexOrThrow("albumId")));
                task.setType(cursor.getInt(cursor.getColumnIndexOrThrow("videoType")));
                task.setMediaIndex(cursor.getInt(cursor.getColumnIndexOrThrow("mediaIndex")));
                task.setUrl(cursor.getString(cursor.getColumnIndexOrThrow("url")));
                task.setFileName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                task.setCoverUrl(cursor.getString(cursor.getColumnIndexOrThrow("cover")));
                task.setSavePath(cursor.getString(cursor.getColumnIndexOrThrow("path")));
                task.setTotalSize(cursor.getLong(cursor.getColumnIndexOrThrow("fileSize")));
                task.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow("status")));
                // the downloaded size is read from the file on disk
                task.setDownloadedSize(new File(task.getSavePath()).length());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // If savePath is null, new File throws a NullPointerException. The task is still returned
        // with every column set except the downloaded size.
        return task;
    }

    /**
     * Returns every row with status 2. The list is empty, not null, when no rows match, and it is
     * null only if rawQuery itself throws.
     */
    public List<DownloadTask> getDownloadedVideos() {
        List<DownloadTask> tasks = null;
        Cursor cursor = null;
        try {
            // The status is bound as the string "2", like every selection argument in rawQuery.
            cursor = readableDatabase.rawQuery("SELECT * FROM mu_video WHERE status = ?", new String[]{String.valueOf(2)});
            if (cursor != null) {
                tasks = new ArrayList<>();
                // A fresh cursor starts before the first row, so moveToNext visits each row
                // exactly once and stops after the last one.
                while (cursor.moveToNext()) {
                    DownloadTask task = new DownloadTask();
                    task.setRowId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
                    task.setTaskKey(cursor.getString(cursor.getColumnIndexOrThrow("videoId")));
                    task.setAlbumId(cursor.getString(cursor.getColumnIndexOrThrow("albumId")));
                    task.setType(cursor.getInt(cursor.getColumnIndexOrThrow("videoType")));
                    task.setMediaIndex(cursor.getInt(cursor.getColumnIndexOrThrow("mediaIndex")));
                    task.setUrl(cursor.getString(cursor.getColumnIndexOrThrow("url")));
                    task.setFileName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                    task.setCoverUrl(cursor.getString(cursor.getColumnIndexOrThrow("cover")));
                    task.setSavePath(cursor.getString(cursor.getColumnIndexOrThrow("path")));
                    task.setTotalSize(cursor.getLong(cursor.getColumnIndexOrThrow("fileSize")));
                    task.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow("status")));
                    // File.length returns 0 when nothing exists at the path. A row whose file is
                    // missing therefore reads back with a downloaded size of 0 against its stored
                    // fileSize. A null path throws here, ending the loop and returning the rows
                    // collected so far.
                    task.setDownloadedSize(new File(task.getSavePath()).length());
                    tasks.add(task);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return tasks;
    }

    /**
     * Same mapping as getDownloadedVideos, but it selects rows with status 5.
     */
    public List<DownloadTask> getWaitingVideos() {
        List<DownloadTask> tasks = null;
        Cursor cursor = null;
        try {
            cursor = readableDatabase.rawQuery("SELECT * FROM mu_video WHERE status = ?", new String[]{String.valueOf(5)});
            if (cursor != null) {
                tasks = new ArrayList<>();
                while (cursor.moveToNext()) {
                    DownloadTask task = new DownloadTask();
                    task.setRowId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
                    task.setTaskKey(cursor.getString(cursor.getColumnIndexOrThrow("videoId")));
                    task.setAlbumId(cursor.getString(cursor.getColumnIndexOrThrow("albumId")));
                    task.setType(cursor.getInt(cursor.getColumnIndexOrThrow("videoType")));
                    task.setMediaIndex(cursor.getInt(cursor.getColumnIndexOrThrow("mediaIndex")));
                    task.setUrl(cursor.getString(cursor.getColumnIndexOrThrow("url")));
                    task.setFileName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                    task.setCoverUrl(cursor.getString(cursor.getColumnIndexOrThrow("cover")));
                    task.setSavePath(cursor.getString(cursor.getColumnIndexOrThrow("path")));
                    task.setTotalSize(cursor.getLong(cursor.getColumnIndexOrThrow("fileSize")));
                    task.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow("status")));
                    task.setDownloadedSize(new File(task.getSavePath()).length());
                    tasks.add(task);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return tasks;
    }

    /**
     * Everything except status 2, so this list includes the rows from getDownloadingVideos and
     * getWaitingVideos.
     */
    public List<DownloadTask> getUnfinishedVideos() {
        List<DownloadTask> tasks = null;
        Cursor cursor = null;
        try {
            // In SQL, status != 2 is not true for a NULL status, so rows with no status are left
            // out of this list as well as the status 2 rows.
            cursor = readableDatabase.rawQuery("SELECT * FROM mu_video WHERE status != ?", new String[]{String.valueOf(2)});
            if (cursor != null) {
                tasks = new ArrayList<>();
                // Rows with status 1 and status 5 both appear here, so merging this list with
                // either of those two lists duplicates tasks.
                while (cursor.moveToNext()) {
                    DownloadTask task = new DownloadTask();
                    task.setRowId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
                    task.setTaskKey(cursor.getString(cursor.getColumnIndexOrThrow("videoId")));
                    task.setAlbumId(cursor.getString(cursor.getColumnIndexOrThrow("albumId")));
                    task.setType(cursor.getInt(cursor.getColumnIndexOrThrow("videoType")));
                    task.setMediaIndex(cursor.getInt(cursor.getColumnIndexOrThrow("mediaIndex")));
                    task.setUrl(cursor.getString(cursor.getColumnIndexOrThrow("url")));
                    task.setFileName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                    task.setCoverUrl(cursor.getString(cursor.getColumnIndexOrThrow("cover")));
                    task.setSavePath(cursor.getString(cursor.getColumnIndexOrThrow("path")));
                    task.setTotalSize(cursor.getLong(cursor.getColumnIndexOrThrow("fileSize")));
                    task.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow("status")));
                    task.setDownloadedSize(new File(task.getSavePath()).length());
                    tasks.add(task);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return tasks;
    }

    /**
     * Matches on _id, which only comes back through the read methods as the row id. A task
     * that was only inserted carries no row id here, so updating it changes nothing.
     */
    public void updateTask(DownloadTask task) {
        try {
            // Rewrites all ten stored columns, including videoId, so this method can also change a
            // row's key.
            ContentValues contentValues = new ContentValues();
            contentValues.put("videoId", task.getTaskKey());
            contentValues.put("albumId", task.getAlbumId());
            contentValues.put("mediaIndex", task.getMediaIndex());
            contentValues.put("videoType", task.getType());
            contentValues.put("url", task.getUrl());
            contentValues.put("name", task.getFileName());
            contentValues.put("cover", task.getCoverUrl());
            contentValues.put("path", task.getSavePath());
            contentValues.put("fileSize", task.getTotalSize());
            contentValues.put("status", task.getStatus());
            // update returns the number of rows changed, and that count is discarded here. A row
            // id that matches no row is therefore silent.
            writableDatabase.update("mu_video", contentValues, "_id = ?", new String[]{String.valueOf(task.getRowId())});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns rows with status 1. It fills mediaIndex before type, unlike the other readers, but
     * the resulting fields are the same.
     */
    public List<DownloadTask> getDownloadingVideos() {
        List<DownloadTask> tasks = null;
        Cursor cursor = null;
        try {
            cursor = readableDatabase.rawQuery("SELECT * FROM mu_video WHERE status = ?", new String[]{String.valueOf(1)});
            if (cursor != null) {
                tasks = new ArrayList<>();
                while (cursor.moveToNext()) {
                    DownloadTask task = new DownloadTask();
                    task.setRowId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
                    task.setTaskKey(cursor.getString(cursor.getColumnIndexOrThrow("videoId")));
                    task.setAlbumId(cursor.getString(cursor.getColumnIndexOrThrow("albumId")));
                    task.setMediaIndex(cursor.getInt(cursor.getColumnIndexOrThrow("mediaIndex")));
                    task.setType(cursor.getInt(cursor.getColumnIndexOrThrow("videoType")));
                    task.setUrl(cursor.getString(cursor.getColumnIndexOrThrow("url")));
                    task.setFileName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                    task.setCoverUrl(cursor.getString(cursor.getColumnIndexOrThrow("cover")));
                    task.setSavePath(cursor.getString(cursor.getColumnIndexOrThrow("path")));
                    task.setTotalSize(cursor.getLong(cursor.getColumnIndexOrThrow("fileSize")));
                    task.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow("status")));
                    task.setDownloadedSize(new File(task.getSavePath()).length());
                    tasks.add(task);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return tasks;
    }

    /**
     * Removes every row with this videoId, including any duplicates. Only the table is touched:
     * the file at the saved path stays on disk.
     */
    public void deleteByVideoId(String videoId) {
        try {
            // A null videoId would bind as a NULL argument, and videoId = NULL matches no row in
            // SQL.
            writableDatabase.delete("mu_video", "videoId = ?", new String[]{videoId});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Reads and writes rows of the history table through database handles opened once from
 * HistoryDbHelper and kept by a lazily built singleton. Lookup, update and single delete all match
 * on videoId, while bulk delete matches on the _id primary key. Both read methods map the same ten
 * columns into a HistoryItem, and queryPage returns items newest first by timestamp so a caller
 * can page backwards by passing the timestamp of the last item it already holds. Every method
 * catches its own exceptions, so callers get null, a partial result or no change instead of an
 * error.
 */
package com.beltadex.magicen.adr.history;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.beltadex.magicen.adr.model.HistoryItem;

import java.util.ArrayList;
import java.util.List;

public class HistoryDao {
    /**
     * Both handles come from one helper in the constructor and live as long as the singleton.
     */
    private SQLiteDatabase writableDb;
    private SQLiteDatabase readableDb;
    private static HistoryDao instance;

    private HistoryDao(Context context) {
        SQLiteOpenHelper helper = new HistoryDbHelper(context);
        writableDb = helper.getWritableDatabase();
        readableDb = helper.getReadableDatabase();
    }

    /**
     * Only the first call's context is used to open the database; contexts passed on later calls
     * are ignored.
     */
    public static HistoryDao getInstance(Context context) {
        if (instance == null) {
            instance = new HistoryDao(context);
        }
        return instance;
    }

    /**
     * Returns the first row the query yields for this videoId, or null when nothing matches. It
     * also returns null when the query or a column lookup throws, since getColumnIndexOrThrow
     * failures are swallowed below. The query has no ORDER BY, so if several rows share a videoId,
     * which one comes back is up to SQLite.
     */
    public HistoryItem findByVideoId(String videoId) {
        String sql = "SELECT * FROM history WHERE videoId = ?";
        HistoryItem item = null;
        Cursor cursor = null;
        try {
            cursor = readableDb.rawQuery(sql, new String[]{videoId});
            if (cursor != null && cursor.moveToFirst()) {
                item = new HistoryItem();
                item.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
                item.setVideoId(cursor.getString(cursor.getColumnIndexOrThrow("videoId")));
                item.setVideoType(cursor.getInt(cursor.getColumnIndexOrThrow("videoType")));
                item.setCover(cursor.getString(cursor.getColumnIndexOrThrow("cover")));
                item.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                item.setLevel(cursor.getInt(cursor.getColumnIndexOrThrow("level")));
                item.setVideoIndex(cursor.getInt(cursor.getColumnIndexOrThrow("videoIndex")));
                item.setTimestamp(cursor.getLong(cursor.getColumnIndexOrThrow("timestamp")));
                item.setDuration(cursor.getLong(cursor.getColumnIndexOrThrow("duration")));
                item.setCurrentPosition(cursor.getLong(cursor.getColumnIndexOrThrow("currentPosition")));
            }
        } catch (Exception e) {
            // ignore
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return item;
    }

    /**
     * Removes every row whose videoId matches, not just one.
     */
    public void delete(String videoId) {
        try {
            writableDb.delete("history", "videoId = ?", new String[]{videoId});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * _id is left out so AUTOINCREMENT assigns it.
     */
    public void insert(HistoryItem historyItem) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("videoId", historyItem.getVideoId());
            cv.put("videoType", historyItem.getVideoType());
            cv.put("name", historyItem.getName());
            cv.put("cover", historyItem.getCover());
            cv.put("level", historyItem.getLevel());
            cv.put("videoIndex", historyItem.getVideoIndex());
            // The stored timestamp is always the current time, not the item's own value, so a
            // newly written row sorts first in queryPage.
            cv.put("timestamp", System.currentTimeMillis());
            cv.put("currentPosition", historyItem.getCurrentPosition());
            cv.put("duration", historyItem.getDuration());

            writableDb.insert("history", "", cv);
        } catch (Exception ignored) {
        }
    }

    /**
     * Rows are matched by videoId, so the _id that HistoryManager copies onto the item plays no
     * part here. Every row with that videoId gets the same values and a fresh timestamp, which
     * moves it to the front of queryPage.
     */
    public void update(HistoryItem historyItem) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("videoId", historyItem.getVideoId());
            cv.put("videoType", historyItem.getVideoType());
            cv.put("name", historyItem.getName());
            cv.put("cover", historyItem.getCover());
            cv.put("level", historyItem.getLevel());
            cv.put("videoIndex", historyItem.getVideoIndex());
            cv.put("timestamp", System.currentTimeMillis());
            cv.put("currentPosition", historyItem.getCurrentPosition());
            cv.put("duration", historyItem.getDuration());

            writableDb.update("history", cv, "videoId = ?", new String[]{historyItem.getVideoId()});
        } catch (Exception ignored) {
        }
    }

    /**
     * Pages by timestamp rather than offset. With pageSize 20, a first call with lastTimeStamp 0
     * returns the 20 newest rows. Passing the timestamp of the 20th item then returns the next 20
     * strictly older rows. Because the comparison is strict, a row whose timestamp equals the
     * passed value is not returned again.
     */
    public List<HistoryItem> queryPage(long lastTimeStamp, int pageSize) {
        Cursor cursor = null;
        List<HistoryItem> list = null;
        try {
            // Zero or a negative value means start from the newest row.
            if (lastTimeStamp <= 0) {
                String sql = "SELECT * FROM history ORDER BY timestamp DESC LIMIT ?, ?";
                cursor = readableDb.rawQuery(sql, new String[]{String.valueOf(0), String.valueOf(pageSize)});
            } else {
                String sql = "SELECT * FROM history WHERE timestamp < ? ORDER BY timestamp DESC LIMIT ?, ?";
                cursor = readableDb.rawQuery(sql, new String[]{String.valueOf(lastTimeStamp), String.valueOf(0), String.valueOf(pageSize)});
            }

            // The list exists only once a cursor was obtained; an exception thrown before this
            // point makes the method return null, and one thrown inside the loop returns the items
            // read so far.
            if (cursor != null) {
                list = new ArrayList<>();
                while (cursor.moveToNext()) {
                    HistoryItem item = new HistoryItem();
                    item.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
                    item.setVideoId(cursor.getString(cursor.getColumnIndexOrThrow("videoId")));
                    item.setVideoType(cursor.getInt(cursor.getColumnIndexOrThrow("videoType")));
                    item.setCover(cursor.getString(cursor.getColumnIndexOrThrow("cover")));
                    item.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                    item.setLevel(cursor.getInt(cursor.getColumnIndexOrThrow("level")));
                    item.setVideoIndex(cursor.getInt(cursor.getColumnIndexOrThrow("videoIndex")));
                    item.setTimestamp(cursor.getLong(cursor.getColumnIndexOrThrow("timestamp")));
                    item.setDuration(cursor.getLong(cursor.getColumnIndexOrThrow("duration")));
                    item.setCurrentPosition(cursor.getLong(cursor.getColumnIndexOrThrow("currentPosition")));
                    list.add(item);
                }
            }
        } catch (Exception ignored) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * The string is placed straight into the SQL text, so it must be a valid IN list such as
     * 3,7,12. An empty string makes the statement fail, and the failure is swallowed.
     */
    public void deleteByIds(String historyItemIds) {
        try {
            writableDb.execSQL("DELETE FROM history WHERE _id IN (" + historyItemIds + ")");
        } catch (Exception ignored) {
        }
    }
}

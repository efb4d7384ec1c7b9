/*
 * Puts a process-wide singleton in front of HistoryDao whose public methods are all synchronized,
 * so the read-then-write in save cannot interleave with another call made through this manager.
 * save acts as an insert-or-update keyed by videoId, and deleteByIds turns a list of items into
 * the id string that the DAO places into its delete.
 */
package com.beltadex.magicen.adr.history;

import android.content.Context;

import com.beltadex.magicen.adr.model.HistoryItem;

import java.util.List;

public class HistoryManager {
    private static HistoryManager instance;
    private HistoryDao dao;

    private HistoryManager(Context context) {
        dao = HistoryDao.getInstance(context);
    }

    public static HistoryManager getInstance(Context context) {
        if (instance == null) {
            // The application context is passed on so that no activity is held by the long-lived
            // DAO.
            instance = new HistoryManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * If a row with this videoId exists, its _id is copied onto the item and the row is updated;
     * otherwise a new row is inserted.
     */
    public synchronized void save(HistoryItem item) {
        HistoryItem dbItem = dao.findByVideoId(item.getVideoId());
        if (dbItem == null) {
            dao.insert(item);
        } else {
            item.setId(dbItem.getId());
            dao.update(item);
        }
    }

    public synchronized HistoryItem findByVideoId(String videoId) {
        return dao.findByVideoId(videoId);
    }

    public synchronized List<HistoryItem> queryPage(long lastTimeStamp, int pageSize) {
        return dao.queryPage(lastTimeStamp, pageSize);
    }

    /**
     * For items with ids 3 and 7 the builder produces "3,7,", the trailing comma is cut to "3,7",
     * and both rows are deleted. A null or empty list does nothing.
     */
    public synchronized void deleteByIds(List<HistoryItem> list) {
        if (list != null && list.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (HistoryItem item : list) {
                sb.append(item.getId());
                sb.append(",");
            }
            String ids = sb.toString();
            if (ids.endsWith(",")) {
                ids = ids.substring(0, ids.length() - 1);
                dao.deleteByIds(ids);
            }
        }
    }
}

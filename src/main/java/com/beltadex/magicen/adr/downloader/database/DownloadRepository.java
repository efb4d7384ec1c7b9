/*
 * Gives the download code one shared access point to stored tasks: each method forwards to a
 * single VideoDao and is synchronized on the repository, so calls from download threads and the UI
 * run one at a time.
 */
package com.beltadex.magicen.adr.downloader.database;

import android.content.Context;

import com.beltadex.magicen.adr.downloader.entity.DownloadTask;

import java.util.List;

public class DownloadRepository {

    private static volatile DownloadRepository instance;
    private VideoDao dao;

    public static DownloadRepository getInstance(Context context) {
        if (instance == null) {
            synchronized (DownloadRepository.class) {
                if (instance == null) {
                    // Only the application context is kept, so the static instance does not hold
                    // an activity.
                    instance = new DownloadRepository(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private DownloadRepository(Context context) {
        dao = new VideoDao(context);
    }

    /**
     * The task key is matched against the video id; TaskDownloader treats a null result as no such
     * task.
     */
    public synchronized DownloadTask getTaskByKey(String taskKey) {
        return dao.findByVideoId(taskKey);
    }

    public synchronized List<DownloadTask> getUnfinishedTasks() {
        return dao.getUnfinishedVideos();
    }

    public synchronized List<DownloadTask> getDownloadingTasks() {
        return dao.getDownloadingVideos();
    }

    public synchronized List<DownloadTask> getWaitingTasks() {
        return dao.getWaitingVideos();
    }

    public synchronized List<DownloadTask> getFinishedTasks() {
        return dao.getDownloadedVideos();
    }

    public synchronized void updateTask(DownloadTask task) {
        dao.updateTask(task);
    }

    public synchronized void insertTask(DownloadTask task) {
        dao.insertTask(task);
    }

    public synchronized void deleteTask(String taskKey) {
        dao.deleteByVideoId(taskKey);
    }
}

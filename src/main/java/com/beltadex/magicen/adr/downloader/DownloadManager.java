/*
 * Singleton that turns video download requests into DownloadTask rows and runs them on a fixed
 * thread pool; each run creates a TaskDownloader registered in a concurrent map by task key.
 * Status lives in the repository, where 4 marks paused and 5 waiting. enqueue submits only while
 * fewer than maxTasks rows are downloading, otherwise it parks the task as waiting. Pause and
 * delete stop the running downloader, post a DownloadStatusChangedEvent and then promote the first
 * waiting task. Toasts from any thread go through a main-looper Handler.
 */
package com.beltadex.magicen.adr.downloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.beltadex.magicen.adr.downloader.database.DownloadRepository;
import com.beltadex.magicen.adr.downloader.entity.DownloadTask;
import com.beltadex.magicen.adr.downloader.entity.VideoInfo;
import com.beltadex.magicen.adr.model.event.DownloadStatusChangedEvent;
import com.beltadex.magicen.adr.util.FileUtils;
import com.beltadex.magicen.adr.util.NetworkUtils;
import com.beltadex.magicen.adr.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 下载管理
 */
public class DownloadManager {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance.
     */
    private static volatile DownloadManager instance;
    private ExecutorService executor;
    private Map<String, TaskDownloader> downloaders;
    private DownloadRepository repository;
    private Handler handler;
    /**
     * Once this many tasks are downloading, new ones are parked with status 5 instead of being
     * submitted.
     */
    private int maxTasks = 3;
    private Context appContext;

    private DownloadManager(Context context) {
        // Pool threads register downloaders while callers pause and delete.
        downloaders = new ConcurrentHashMap<>();
        this.appContext = context.getApplicationContext();
        repository = DownloadRepository.getInstance(context.getApplicationContext());
        // Pool size is twice the processor count plus one, e.g. 9 threads on four cores.
        executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() * 2 + 1);
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Message what 1 carries toast text in obj; showMessage is the sender.
                if (msg.what == 1) {
                    ToastUtils.showToast(appContext, (String) msg.obj, Toast.LENGTH_SHORT);
                }
            }
        };
    }

    private void stopTask(String taskKey) {
        // Pausing before removal lets the downloader stop its work; an unknown key does nothing.
        if (downloaders.containsKey(taskKey)) {
            TaskDownloader downloader = downloaders.get(taskKey);
            if (downloader != null) {
                downloader.pause();
            }
            downloaders.remove(taskKey);
        }
    }

    /**
     * Resubmits every downloading task that is not running already, without the maxTasks check. On
     * a mobile network nothing is submitted and a toast is shown instead.
     */
    protected void restartAll() {
        List<DownloadTask> list = repository.getDownloadingTasks();
        if (list.size() > 0) {
            if (NetworkUtils.isMobileNetwork()) {
                showMessage("当前为流量环境，已自动暂停离线缓存");
                return;
            }
            for (DownloadTask task : list) {
                // 正在下载的不再提交第二份，否则两个线程往同一个文件里追加
                TaskDownloader downloader = downloaders.get(task.getTaskKey());
                if (downloader == null || !downloader.running) {
                    submit(task);
                }
            }
        }
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    public static DownloadManager getInstance(Context context) {
        // Only the first call's context is used; later calls return the existing instance.
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager(context);
                }
            }
        }
        return instance;
    }

    public void resume(String taskKey) {
        // enqueue ignores a null result from getTaskByKey.
        enqueue(repository.getTaskByKey(taskKey));
    }

    /**
     * Null is ignored. The count is of downloading tasks in the database, which may already include
     * this one.
     */
    protected void enqueue(DownloadTask task) {
        if (task == null) return;

        List<DownloadTask> tasks = repository.getDownloadingTasks();
        // With maxTasks 3 and two downloading rows the task is submitted; with three it is parked
        // at status 5.
        if (tasks.size() < maxTasks) {
            submit(task);
        } else {
            // 5: waiting
            task.setStatus(5);
            repository.updateTask(task);
            // The event is posted here only for the parked case.
            EventBus.getDefault().post(new DownloadStatusChangedEvent());
        }
    }

    private void showMessage(String message) {
        Message msg = handler.obtainMessage(1);
        msg.obj = message;
        handler.sendMessage(msg);
    }

    public void addTask(VideoInfo videoInfo, String savePath) {
        // An existing row for the video id is reused as is, so re-adding a known video just
        // enqueues it again.
        DownloadTask task = repository.getTaskByKey(videoInfo.getVideoId());
        if (task == null) {
            task = new DownloadTask();
            task.setTaskKey(videoInfo.getVideoId());
            task.setAlbumId(videoInfo.getAlbumId());
            task.setType(videoInfo.getVideoType());
            task.setMediaIndex(videoInfo.getMediaIndex());
            task.setUrl(videoInfo.getUrl());
            task.setFileName(videoInfo.getName());
            task.setCoverUrl(videoInfo.getCover());
            // An empty savePath falls back to the app data directory; either root goes to
            // DownloadPaths to make a per-video folder.
            String defPath = FileUtils.getDataDirectory(appContext);
            if (TextUtils.isEmpty(savePath)) {
                task.setSavePath(DownloadPaths.getTaskDirectory(videoInfo.getVideoId(), defPath).getAbsolutePath());
            } else {
                task.setSavePath(DownloadPaths.getTaskDirectory(videoInfo.getVideoId(), savePath).getAbsolutePath());
            }
            repository.insertTask(task);
        }
        // The task is read back after insert so enqueue gets the stored row rather than the local
        // object.
        enqueue(repository.getTaskByKey(task.getTaskKey()));
    }

    public void pause(String taskKey) {
        DownloadTask task = repository.getTaskByKey(taskKey);
        if (task != null) {
            // 4: paused
            task.setStatus(4);
            repository.updateTask(task);
            // The row is marked paused before the downloader is stopped, then the first waiting
            // task can take the freed slot.
            stopTask(taskKey);
            EventBus.getDefault().post(new DownloadStatusChangedEvent());
            startNextWaiting();
        }
    }

    public void delete(final List<String> taskKeys) {
        final List<String> paths = new ArrayList<>();
        for (String key : taskKeys) {
            DownloadTask task = repository.getTaskByKey(key);
            if (task != null) {
                // Running downloaders are stopped before their files are removed; keys without a
                // row still get deleteTask.
                stopTask(key);
                paths.add(task.getSavePath());
            }
            repository.deleteTask(key);
        }
        EventBus.getDefault().post(new DownloadStatusChangedEvent());
        // File removal runs on its own thread so large folders do not block the caller; the rows
        // are already gone by then.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (String filePath : paths) {
                    File file = new File(filePath);
                    // A save path that is a file has its whole parent folder removed; a directory
                    // path is removed with its contents.
                    if (file.isFile()) {
                        File parentFile = file.getParentFile();
                        if (parentFile != null && parentFile.exists()) {
                            deleteRecursively(parentFile);
                        }
                    } else {
                        if (file.exists()) {
                            deleteRecursively(file);
                        }
                    }

                }
            }
        }).start();
        // startNextWaiting runs right after the delete thread starts, not after the files are
        // gone.
        startNextWaiting();
    }

    /**
     * Depth first: children are deleted before their directory, since File.delete fails on a
     * non-empty directory.
     */
    private void deleteRecursively(File path) {
        if (path.isDirectory()) {
            File[] files = path.listFiles();
            for (int i = 0; i < files.length; i++) {
                deleteRecursively(files[i]);
            }
            path.delete();
        } else if (path.exists()) {
            path.delete();
        }
    }

    /**
     * Enqueues only the first waiting task (status 5) that getWaitingTasks returns, if any.
     */
    protected void startNextWaiting() {
        List<DownloadTask> list = repository.getWaitingTasks();
        if (list != null && list.size() > 0) {
            DownloadTask task = list.get(0);
            enqueue(task);
        }
    }

    protected void submit(DownloadTask task) {
        if (task == null) return;
        // The runnable is queued on the pool; its downloader is registered only once a pool thread
        // picks it up.
        executor.execute(new DownloadRunnable(task));
    }

    class DownloadRunnable implements Runnable {
        private DownloadTask info;

        public DownloadRunnable(DownloadTask info) {
            this.info = info;
        }

        @Override
        public void run() {
            TaskDownloader downloader = new TaskDownloader(appContext);
            // The downloader is registered before start so pause, delete and restartAll can find
            // it while it runs.
            downloaders.put(info.getTaskKey(), downloader);
            downloader.start(info);
        }
    }
}

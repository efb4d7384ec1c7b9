package com.beltadex.magicen.adr.downloader;

import android.content.Context;
import android.text.TextUtils;

import com.beltadex.magicen.adr.downloader.database.DownloadRepository;
import com.beltadex.magicen.adr.downloader.entity.DownloadTask;
import com.beltadex.magicen.adr.model.event.DownloadProgressChangedEvent;
import com.beltadex.magicen.adr.model.event.DownloadStatusChangedEvent;
import com.beltadex.magicen.adr.util.NetworkUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs one download at a time on the shared DownloadManager executor and reports through EventBus.
 * Status codes set here are 1 downloading, 2 finished and 3 failed.
 */
public class TaskDownloader {
    private Context context;
    private DownloadRepository repository;

    private DownloadTask currentDownload;//当前下载中的任务
    private DownloadThread downloadThread;
    private ExecutorService executor;
    public long downloadedBytes;//当前下载完成的大小
    public long lastReportedBytes;//上次计算速度时的下载大小:关联lastReportTime
    private long lastReportTime;//上次汇报进度的时间:用来控制EventBus发布事件的频率
    protected boolean running;

    public TaskDownloader(Context applicationContext) {
        this.context = applicationContext.getApplicationContext();
        executor = DownloadManager.getInstance(applicationContext).getExecutor();
        repository = DownloadRepository.getInstance(applicationContext);
    }

    /**
     * Overwrites downloadThread without cancelling the previous thread; stopping an earlier thread is
     * left to pause().
     */
    private synchronized void submitTask(DownloadTask task, String url) {
        File directory = new File(task.getSavePath());
        downloadThread = new DownloadThread(context, this, directory, task, url);
        executor.execute(downloadThread);
    }

    /**
     * Returns silently when offline and leaves the task untouched. An empty url marks the task
     * failed and moves the queue on.
     */
    public void start(DownloadTask newDownload) {
        if (!NetworkUtils.isNetworkAvailable()) {
            return;
        }
        downloadedBytes = 0;
        running = true;
        final String downloadUrl = newDownload.getUrl();
        if (TextUtils.isEmpty(downloadUrl)) {//无法获得下载地址
            newDownload.setStatus(3);//下载失败
            repository.updateTask(newDownload);
            EventBus.getDefault().post(new DownloadStatusChangedEvent());
            DownloadManager.getInstance(context).startNextWaiting();
            return;
        }
        // A size of 0 or less means the size is unknown. The task's directory becomes the file in
        // it (a path that names the file already, as on a retry, stays), and the task is re-read, so
        // later steps use the stored copy. If no row is found, start() ends with running already true.
        if (newDownload.getTotalSize() <= 0) {
            String savePath = newDownload.getSavePath();
            if (!savePath.endsWith(DownloadPaths.getFileName(newDownload.getTaskKey()))) {
                newDownload.setSavePath(DownloadPaths.getFilePath(savePath, newDownload.getTaskKey()));
            }
            repository.updateTask(newDownload);
            newDownload = repository.getTaskByKey(newDownload.getTaskKey());
            if (newDownload == null) {
                return;
            }
        }
        final DownloadTask download = newDownload;
        this.currentDownload = download;
        // Counting resumes from the stored size, so progress carries on from an earlier session.
        downloadedBytes = newDownload.getDownloadedSize();
        download.setStatus(1);//下载中
        repository.updateTask(download);
        EventBus.getDefault().post(new DownloadStatusChangedEvent());
        // resolveContentLength does its network request on the thread that called start().
        if (newDownload.getTotalSize() <= 0) {
            resolveContentLength(newDownload, downloadUrl);
        } else {
            submitTask(newDownload, downloadUrl);
        }
    }

    /**
     * Opens a connection only to learn the size. It allows a 10 second connect timeout. On 200 it
     * stores the size and submits the thread; any other code, or no answer, marks the task failed.
     */
    private void resolveContentLength(final DownloadTask download, final String downloadUrl) {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(downloadUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout((int) TimeUnit.SECONDS.toMillis(10));
            conn.setRequestProperty("Accept", "image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
            conn.setRequestProperty("Accept-Language", "zh-CN");
            conn.setRequestProperty("Referer", downloadUrl);
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.connect();
            // getContentLength() gives -1 when the length is unknown or above Integer.MAX_VALUE,
            // and that value is stored as is; the thread then ends the download at the end of the data.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK/*200*/) {
                // 根据响应获取文件大小
                download.setTotalSize(conn.getContentLength());
                repository.updateTask(download);
                submitTask(download, downloadUrl);
            } else {
                pause();
                download.setStatus(3);//下载失败
                repository.updateTask(download);
                EventBus.getDefault().post(new DownloadStatusChangedEvent());
                DownloadManager.getInstance(context).startNextWaiting();
            }
        } catch (Exception e) {
            e.printStackTrace();
            markFailed(download.getTaskKey());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Called for each chunk read. The rowId check drops callbacks from threads of another
     * task.
     */
    public synchronized void onBytesRead(int rowId, int bytes) {
        if (currentDownload.getRowId() != rowId) {
            return;
        }
        downloadedBytes += bytes;

        currentDownload.setDownloadedSize(downloadedBytes);
        long now = System.currentTimeMillis();
        // Posts progress at most once every 3 seconds.
        if (now - lastReportTime >= 3 * 1000) {
            if (lastReportTime != 0 && running) {//第一次回调中只记录而不触发通知事件
                // Speed is in bytes per second over the last window. For example, 600,000 bytes in
                // 3,000 ms gives 1000 * 600000 / 3000 = 200,000.
                currentDownload.setSpeed(1000L * (downloadedBytes - lastReportedBytes) / (now - lastReportTime));
                //每三秒钟发送一次下载进度
                EventBus.getDefault().post(new DownloadProgressChangedEvent(currentDownload));
            }
            lastReportedBytes = downloadedBytes;
            lastReportTime = now;
        }
        if (currentDownload.getTotalSize() > 0 && downloadedBytes >= currentDownload.getTotalSize()) {
            currentDownload.setStatus(2);//下载完成

            repository.updateTask(currentDownload);
            EventBus.getDefault().post(new DownloadStatusChangedEvent());
            DownloadManager.getInstance(context).startNextWaiting();
        }
    }

    /**
     * 标记某任务为失败
     */
    public synchronized void markFailed(String taskKey) {
        DownloadTask task = repository.getTaskByKey(taskKey);
        // Does nothing if the task is missing or already failed, so repeated calls post no
        // duplicate event and do not advance the queue twice.
        if (task != null && task.getStatus() != 3) {
            task.setStatus(3);
            repository.updateTask(task);
            EventBus.getDefault().post(new DownloadStatusChangedEvent());
            DownloadManager.getInstance(context).startNextWaiting();
        }
    }

    /**
     * Acts only once a download has been set. It cancels the thread but leaves the stored status
     * unchanged.
     */
    public void pause() {
        if (currentDownload != null) {
            if (downloadThread != null) {
                downloadThread.cancel();
                downloadThread = null;
            }
            running = false;
        }
    }
}

/*
 * Runs on the IntentService worker thread. It reads the "appDownloadUrl" extra, shows a
 * low-importance progress notification and calls DownloadTask.download() synchronously into an
 * "apk" subdirectory. Each progress percentage updates the same notification ID. On failure that
 * notification becomes a failure notice. On success it is cancelled and the saved package is
 * handed to the system installer through an ACTION_VIEW intent.
 */
package com.beltadex.magicen.adr.service;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;

import com.beltadex.magicen.adr.util.FileUtils;
import com.yaoniu.movieen.R;

import java.io.File;

/**
 * 后台下载新版本安装包（通知栏显示进度），完成后打开安装界面
 */
public class UpgradeService extends IntentService {
    private static final String CHANNEL_ID = "upgrade";
    private static final int NOTIFICATION_ID = 1001;

    public UpgradeService() {
        super("UpgradeService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String url = intent == null ? null : intent.getStringExtra("appDownloadUrl");
        if (url == null) {
            return;
        }
        final NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // From API 26 a notification must belong to a channel, so the channel is created before
        // the first notify.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "版本更新", NotificationManager.IMPORTANCE_LOW));
        }
        // setOnlyAlertOnce keeps the repeated progress updates below from alerting again each
        // time.
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("正在下载新版本")
                .setProgress(100, 0, false)
                .setOnlyAlertOnce(true);
        manager.notify(NOTIFICATION_ID, builder.build());

        final File dir = new File(FileUtils.getSubDirectory(this, "apk"));
        // The result is taken from download()'s return value below, so onFinished has nothing to
        // do.
        DownloadTask task = new DownloadTask(url, dir.getPath(), FileUtils.getFileNameFromUrl(url), new DownloadTask.DownloadListener() {
            @Override
            public void onProgress(int progress) {
                builder.setProgress(100, progress, false).setContentText(progress + "%");
                manager.notify(NOTIFICATION_ID, builder.build());
            }

            @Override
            public void onFinished(boolean success, String savePathName) {
            }
        });
        // Same directory and file name as the task's target, so this is the file the task renamed
        // into place.
        File apk = new File(dir, FileUtils.getFileNameFromUrl(url));
        if (!task.download()) {
            // A maximum of 0 removes the progress bar from the notification.
            builder.setProgress(0, 0, false).setContentTitle("新版本下载失败");
            manager.notify(NOTIFICATION_ID, builder.build());
            return;
        }
        manager.cancel(NOTIFICATION_ID);
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apk)
                : Uri.fromFile(apk);
        // NEW_TASK is needed to start an activity from a service; the read grant lets the
        // installer open the content URI.
        startActivity(new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION));
    }
}

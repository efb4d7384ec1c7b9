/*
 * IntentService that maps five action strings to DownloadManager calls. Start adds the VideoInfo
 * from downloadItem with videoPath as the save root, pause and resume use videoId, delete takes
 * the videoIds list, and restart resubmits all downloading tasks. Intents are handled one at a
 * time on the service's worker thread, and an unknown action does nothing.
 */
package com.beltadex.magicen.adr.downloader;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.beltadex.magicen.adr.downloader.entity.VideoInfo;

import java.util.ArrayList;

/**
 * 下载服务
 */
public class MUDownloadService extends IntentService {

    public MUDownloadService() {
        super("MUDownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        String videoId = intent.getStringExtra("videoId");
        String videoPath = intent.getStringExtra("videoPath");

        // TextUtils.equals accepts a null action, which matches no branch.
        if (TextUtils.equals(action, "com.magicen.downloadmu.ACTION_START")) {
            VideoInfo item = (VideoInfo) intent.getSerializableExtra("downloadItem");
            // A null or empty videoPath is allowed; addTask then uses the app data directory.
            DownloadManager.getInstance(this).addTask(item, videoPath);
        } else if (TextUtils.equals(action, "com.magicen.downloadmu.ACTION_PAUSE")) {
            DownloadManager.getInstance(getApplicationContext()).pause(videoId);
        } else if (TextUtils.equals(action, "com.magicen.downloadmu.ACTION_DEL")) {
            ArrayList<String> videoIds = intent.getStringArrayListExtra("videoIds");
            DownloadManager.getInstance(getApplicationContext()).delete(videoIds);
        } else if (TextUtils.equals(action, "com.magicen.downloadmu.ACTION_RESTART")) {
            DownloadManager.getInstance(this).restartAll();
        } else if (TextUtils.equals(action, "com.magicen.downloadmu.ACTION_RESUME")) {
            DownloadManager.getInstance(this).resume(videoId);
        }
    }
}

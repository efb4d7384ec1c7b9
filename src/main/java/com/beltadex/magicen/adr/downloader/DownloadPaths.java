/*
 * Builds per-task download folders under a .magicen/download directory and creates any that are
 * missing. It names the task file as the key plus a .magicen suffix and maps the numeric task
 * status to display text.
 */
package com.beltadex.magicen.adr.downloader;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.Locale;

/**
 * 下载目录辅助类
 */
public class DownloadPaths {

    public static final File getTaskDirectory(String taskKey, String root) {
        File directory;
        // 如果文件路径为空则使用默认缓存路径
        if (TextUtils.isEmpty(root)) {
            directory = new File(Environment.getExternalStorageDirectory(), ".magicen/download/");
            if (!directory.exists()) directory.mkdirs();
        } else {
            // Only the exact string /storage/emulated/0/ is treated like an empty root; any other
            // root, even the same folder spelled differently, gets its own .magicen/download below
            // it.
            if ("/storage/emulated/0/".equals(root)) {
                directory = new File(Environment.getExternalStorageDirectory(), ".magicen/download/");
                if (!directory.exists()) directory.mkdirs();
            } else {
                directory = new File(root, ".magicen/download/");
                if (!directory.exists()) directory.mkdirs();
            }
        }

        // The returned folder is named after the task key, e.g. root R and key p101 give
        // R/.magicen/download/p101.
        File file = new File(directory, taskKey);
        if (!file.exists()) file.mkdirs();
        return file;
    }

    public static String getFilePath(String dir, String taskKey) {
        return new File(dir, getFileName(taskKey)).getAbsolutePath();
    }

    /**
     * For example, "p101" becomes "p101.magicen".
     */
    public static String getFileName(String taskKey) {
        return String.format(Locale.CHINA, "%s.magicen", taskKey);
    }

    /**
     * Codes are 1 in progress, 2 complete, 3 failed with tap to retry, 4 paused and 5 waiting; any
     * other value gives an empty string.
     */
    public static String getStatusText(int status) {
        String status_text = "";
        switch (status) {
            case 2:
                status_text = "缓存完成";
                break;
            case 1:
                status_text = "正在缓存";
                break;
            case 3:
                status_text = "缓存失败，点击重试";
                break;
            case 4:
                status_text = "已暂停";
                break;
            case 5:
                status_text = "等待缓存";
                break;
        }
        return status_text;
    }
}

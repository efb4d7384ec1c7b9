/*
 * Downloads one URL over HttpURLConnection into a ".tmp" file beside the target, and renames it
 * into place only after the whole body is written. download() does the blocking work and can be
 * called directly on a worker thread, or through execute(), where doInBackground calls it. Each
 * change of percentage goes out through publishProgress to onProgressUpdate. onPostExecute then
 * reports the boolean result and the target path to the listener, if one was given.
 */
package com.beltadex.magicen.adr.service;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载一个文件到 dirPath/fileName（先写临时文件，完成后改名），进度和结果在主线程回调
 */
public class DownloadTask extends AsyncTask<Void, Integer, Boolean> {

    public interface DownloadListener {
        void onProgress(int progress);

        void onFinished(boolean success, String savePathName);
    }

    private final String url;
    private final File target;
    private final DownloadListener listener;

    public DownloadTask(String url, String dirPath, String fileName, DownloadListener listener) {
        this.url = url;
        this.target = new File(dirPath, fileName);
        this.listener = listener;
    }

    /**
     * 在当前线程下载；成功返回 true
     */
    boolean download() {
        // Writing to a side file means the target only appears once it is complete.
        File temp = new File(target.getPath() + ".tmp");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10_000);
            connection.setReadTimeout(30_000);
            // Any status other than 200 fails before a temp file is created.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            // getContentLength gives -1 when the server sends no length.
            long total = connection.getContentLength();
            long done = 0;
            int lastProgress = -1;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    // With an unknown length progress stays 0; with a known one, e.g. 8192 of
                    // 20000 bytes read gives 40.
                    int progress = total > 0 ? (int) (done * 100 / total) : 0;
                    // Only a changed percentage is published, so a known length yields at most 101
                    // updates however small the buffers.
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        publishProgress(progress);
                    }
                }
            }
            // A failed rename also reports false.
            return temp.renameTo(target);
        } catch (IOException e) {
            e.printStackTrace();
            // The partial temp file is deleted after an I/O failure.
            temp.delete();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        return download();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (listener != null) {
            listener.onProgress(values[0]);
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (listener != null) {
            listener.onFinished(success, target.getPath());
        }
    }
}

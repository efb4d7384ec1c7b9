/*
 * Downloads one task's URL into a file, resuming from the task's saved byte count with an HTTP
 * Range header. Each chunk read is written at the current file position and reported to the owning
 * TaskDownloader through onBytesRead. Any exception ends the run with markFailed. cancel sets a
 * volatile flag checked before and after each chunk, so a stop ends the loop once the current read
 * returns. Streams, the channel and the connection are closed in finally, whether the run
 * finished, stopped or failed.
 */
package com.beltadex.magicen.adr.downloader;

import android.content.Context;

import com.beltadex.magicen.adr.downloader.entity.DownloadTask;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;

public class DownloadThread extends Thread {

    private File file;
    private String url;
    private DownloadTask info;
    /**
     * volatile so that a flag set by cancel on another thread is seen by the read loop.
     */
    private volatile boolean stopped = false;
    private TaskDownloader controller;

    DownloadThread(Context context, TaskDownloader controller, File file, DownloadTask info, String url) {
        this.controller = controller;
        this.file = file;
        this.info = info;
        this.url = url;
    }

    public void cancel() {
        stopped = true;
    }

    @Override
    public void run() {
        HttpURLConnection conn = null;
        ReadableByteChannel input = null;
        BufferedInputStream stream = null;
        FileOutputStream output = null;
        FileChannel fc = null;
        try {
            // The resume point is the task's downloaded size, e.g. 5000 saved bytes sends Range
            // bytes=5000-.
            long start = this.info.getDownloadedSize();
            conn = (HttpURLConnection) new URL(url).openConnection();
            // 30-second connect and read timeouts; a timeout throws and is handled as a failure.
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Accept", "image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
            conn.setRequestProperty("Accept-Language", "zh-CN");
            conn.setRequestProperty("Referer", url);
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Range", "bytes=" + start + "-");
            conn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");
            conn.setRequestProperty("Connection", "Keep-Alive");
            // Sends the request. A server that ignores Range answers 200 with the whole file, which
            // is then written from the start instead of after the saved part.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK && start > 0) {
                start = 0;
                // The controller's byte counter is reset too, so progress restarts from zero along
                // with the file.
                controller.downloadedBytes = 0;
            }

            stream = new BufferedInputStream(conn.getInputStream());
            // Append mode together with position(start) puts new bytes right after the saved part;
            // from 0 the file is written anew.
            output = new FileOutputStream(file, start > 0);
            fc = output.getChannel();
            fc.position(start);
            input = Channels.newChannel(stream);

            // 4 KB buffer; compact after each write keeps any bytes the channel did not write for
            // the next round.
            ByteBuffer buffer = ByteBuffer.allocate(1024 * 4);
            int len = 0;
            while (!stopped && (len = input.read(buffer)) != -1) {
                buffer.flip();
                fc.write(buffer);
                buffer.compact();
                // len is the number of bytes read this round, reported against the task's row
                // id.
                controller.onBytesRead(info.getRowId(), len);
                if (stopped) {
                    break;
                }
            }
            // 长度未知时读到末尾即下载完成
            if (!stopped && info.getTotalSize() <= 0) {
                // The total is set to the task's downloaded count, and a zero-byte report passes
                // the updated task to the controller without adding bytes.
                info.setTotalSize(info.getDownloadedSize());
                controller.onBytesRead(info.getRowId(), 0);
            }
        } catch (Exception e) {
            if (info != null) {
                // Any exception, including a connect or read timeout, marks the task failed by its
                // key.
                controller.markFailed(info.getTaskKey());
            }
            e.printStackTrace();
        } finally {
            // Each close is tried separately so that one failing close does not skip the rest.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fc != null) {
                try {
                    fc.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}

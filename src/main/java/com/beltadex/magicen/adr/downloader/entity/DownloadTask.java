package com.beltadex.magicen.adr.downloader.entity;

/**
 * 下载任务实体类
 *
 */
public class DownloadTask {
    /**
     * 专辑id
     */
    private String albumId;
    /**
     * 下载视频的key
     */
    private String taskKey;
    /**
     * 封面地址
     */
    private String coverUrl;
    /**
     * 文件在本地存放路径
     */
    private String savePath;
    /**
     * 类型
     */
    private int type;
    /**
     * 文件大小
     */
    private long totalSize;
    /**
     * 已下载的文件大小 单位:字节bytes
     */
    private long downloadedSize;
    /**
     * 下载地址
     */
    private String url;
    /**
     * 文件名
     */
    private String fileName;

    /**
     * 下载状态
     */
    private int status = -1;

    /**
     * 下载速度 单位:字节/秒
     */
    private long speed;

    /**
     * Starts at -1, not 0.
     */
    private int mediaIndex = -1;
    private int rowId;//进度回调以此判断是否属于当前任务

    /**
     * The _id of the task's mu_video row. VideoDao.updateTask matches the row by it, and
     * TaskDownloader.onBytesRead compares it to ignore callbacks for another task.
     */
    public void setRowId(int rowId) {
        this.rowId = rowId;
    }
    /**-----------getter/setter函数实现-----------*/

    public void setMediaIndex(int mediaIndex) {
        this.mediaIndex = mediaIndex;
    }

    /**
     * A value of 0 or less makes TaskDownloader.start fetch the size over the network before
     * downloading.
     */
    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public void setUrl(String downloadUrl) {
        this.url = downloadUrl;
    }

    public void setTaskKey(String key) {
        this.taskKey = key;
    }

    public int getRowId() {
        return rowId;
    }

    public int getMediaIndex() {
        return mediaIndex;
    }

    public String getFileName() {
        return fileName;
    }

    public String getSavePath() {
        return savePath;
    }

    public int getStatus() {
        return status;
    }

    public String getUrl() {
        return url;
    }

    public String getTaskKey() {
        return taskKey;
    }

    public int getType() {
        return type;
    }

    /**
     * 类型是否为9或10
     */
    public boolean isMovies() {
        // True only for types 9 and 10.
        return (type == 9 || type == 10);
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public long getSpeed() {
        return speed;
    }

    /**
     * Counts bytes so far; TaskDownloader.start resumes counting from this value.
     */
    public void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    public void setSpeed(long speed) {
        this.speed = speed;
    }

    /**
     * Values set by TaskDownloader are 1 downloading, 2 finished and 3 failed. -1 is the initial
     * value.
     */
    public void setStatus(int status) {
        this.status = status;
    }
}

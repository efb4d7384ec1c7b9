/*
 * Holds one video's album id, video id, index, type, cover, name and address as plain fields with
 * no logic, matching columns of the mu_video table; being Serializable, it can be written whole by
 * Java serialization.
 */
package com.beltadex.magicen.adr.downloader.entity;

import java.io.Serializable;

public class VideoInfo implements Serializable {
    // 专辑的id
    private String albumId;
    // 对应视频的Id
    private String videoId;
    /**
     * -1 stays when no index is set, the same starting value DownloadTask uses for its mediaIndex.
     */
    private int mediaIndex = -1;
    // 视频类型
    private int videoType;
    // 视频封面地址
    private String cover;
    // 视频名字
    private String name;
    // 视频地址
    private String url;

    public String getAlbumId() {
        return albumId;
    }

    public void setVideoType(int type) {
        this.videoType = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVideoId(String id) {
        this.videoId = id;
    }

    public String getVideoId() {
        return videoId;
    }

    public int getVideoType() {
        return videoType;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public String getCover() {
        return cover;
    }

    public int getMediaIndex() {
        return mediaIndex;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setMediaIndex(int mediaIndex) {
        this.mediaIndex = mediaIndex;
    }
}

/*
 * Serializable bean for one playable media item: title, index, origin link, duration, a lookAt
 * time and a subtitle url. Every accessor stores or returns its field as given, with no checks.
 */
package com.beltadex.magicen.adr.model;

import java.io.Serializable;

public class MediaInfo implements Serializable {


    private String title;
    /**
     * Reads 0 when never set.
     */
    private int mediaIndex;
    private String originLink;
    /**
     * duration and lookAt are longs with no unit stated here, and nothing checks that lookAt stays
     * within duration.
     */
    private long duration;
    private long lookAt;
    private String subtitleUrl;

    public long getDuration() {
        return duration;
    }

    public long getLookAt() {
        return lookAt;
    }

    public int getMediaIndex() {
        return mediaIndex;
    }

    public String getOriginLink() {
        return originLink;
    }

    public String getSubtitleUrl() {
        return subtitleUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setLookAt(long lookAt) {
        this.lookAt = lookAt;
    }

    public void setMediaIndex(int mediaIndex) {
        this.mediaIndex = mediaIndex;
    }

    public void setOriginLink(String originLink) {
        this.originLink = originLink;
    }

    public void setSubtitleUrl(String subtitleUrl) {
        this.subtitleUrl = subtitleUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}

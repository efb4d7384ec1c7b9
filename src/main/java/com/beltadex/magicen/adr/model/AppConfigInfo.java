/*
 * Holds one application configuration record as a mutable, Serializable bean whose getters and
 * setters store and return each field as given, with no checks. Messages.APP_CONFIG_INFO carries
 * it as the data of a response. Java serialization of an instance succeeds only if any non-null
 * AdvertConfig and VersionInfo it holds are serializable at runtime as well.
 */
package com.beltadex.magicen.adr.model;

import com.beltadex.magicen.adr.model.advert.AdvertConfig;

import java.io.Serializable;

public class AppConfigInfo implements Serializable {
    private String id;
    private String version;
    /**
     * This int and bannerInvl read as 0 when never set, so 0 cannot be told apart from an absent
     * value.
     */
    private int commentNode;
    private String channel;
    private int bannerInvl;
    private String noticePrompt;
    private String shareLink;
    /**
     * Both nested objects stay null until their setters run, so callers must check before use.
     */
    private AdvertConfig advertConfig;
    private VersionInfo versionInfo;

    public AdvertConfig getAdvertConfig() {
        return advertConfig;
    }

    public int getBannerInvl() {
        return bannerInvl;
    }

    public String getChannel() {
        return channel;
    }

    public int getCommentNode() {
        return commentNode;
    }

    public String getId() {
        return id;
    }

    public String getNoticePrompt() {
        return noticePrompt;
    }

    public String getShareLink() {
        return shareLink;
    }

    public String getVersion() {
        return version;
    }

    public VersionInfo getVersionInfo() {
        return versionInfo;
    }

    public void setAdvertConfig(AdvertConfig advertConfig) {
        this.advertConfig = advertConfig;
    }

    public void setBannerInvl(int bannerInvl) {
        this.bannerInvl = bannerInvl;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setCommentNode(int commentNode) {
        this.commentNode = commentNode;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setNoticePrompt(String noticePrompt) {
        this.noticePrompt = noticePrompt;
    }

    public void setShareLink(String shareLink) {
        this.shareLink = shareLink;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setVersionInfo(VersionInfo versionInfo) {
        this.versionInfo = versionInfo;
    }
}

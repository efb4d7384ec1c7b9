/*
 * Serializable holder for advert settings: three platform app ID strings and four AdvertItem slot
 * configurations, each read and written through plain getters and setters with no validation. Any
 * field never set stays null, so callers reading an app ID or a slot must handle null.
 */
package com.beltadex.magicen.adr.model.advert;

import java.io.Serializable;

public class AdvertConfig implements Serializable {
    private String gdtAppId;
    private String ksAppId;
    private String ttAppId;

    /**
     * Each slot holds its own AdvertItem reference as passed to the setter, so one instance set
     * into two slots is shared by both.
     */
    private AdvertItem splash;
    private AdvertItem banner;
    private AdvertItem mainBanner;
    private AdvertItem feed;

    public String getGdtAppId() {
        return gdtAppId;
    }

    public String getKsAppId() {
        return ksAppId;
    }

    public String getTtAppId() {
        return ttAppId;
    }

    public AdvertItem getSplash() {
        return splash;
    }

    public AdvertItem getBanner() {
        return banner;
    }

    public AdvertItem getMainBanner() {
        return mainBanner;
    }

    public AdvertItem getFeed() {
        return feed;
    }

    public void setGdtAppId(String gdtAppId) {
        this.gdtAppId = gdtAppId;
    }

    public void setKsAppId(String ksAppId) {
        this.ksAppId = ksAppId;
    }

    public void setTtAppId(String ttAppId) {
        this.ttAppId = ttAppId;
    }

    public void setSplash(AdvertItem splash) {
        this.splash = splash;
    }

    public void setBanner(AdvertItem banner) {
        this.banner = banner;
    }

    public void setMainBanner(AdvertItem mainBanner) {
        this.mainBanner = mainBanner;
    }

    public void setFeed(AdvertItem feed) {
        this.feed = feed;
    }
}

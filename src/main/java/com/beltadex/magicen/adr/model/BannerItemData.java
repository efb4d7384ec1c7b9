/*
 * Describes one banner entry: an id, name and url, a RedirectType with its target value, and an
 * optional AdvertItem. It is Serializable and arrives in lists through Messages.BANNER_DATA.
 */
package com.beltadex.magicen.adr.model;

import com.beltadex.magicen.adr.model.advert.AdvertItem;

import java.io.Serializable;

public class BannerItemData implements Serializable {
    private String id;
    private String name;
    private String url;
    private RedirectType redirectType;
    /**
     * How this string is read depends on redirectType; the class never checks that the two agree,
     * and either may be null.
     */
    private String redirectTargetValue;
    private AdvertItem advertItem;

    public AdvertItem getAdvertItem() {
        return advertItem;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getRedirectTargetValue() {
        return redirectTargetValue;
    }

    public RedirectType getRedirectType() {
        return redirectType;
    }

    public String getUrl() {
        return url;
    }

    public void setAdvertItem(AdvertItem advertItem) {
        this.advertItem = advertItem;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRedirectTargetValue(String redirectTargetValue) {
        this.redirectTargetValue = redirectTargetValue;
    }

    public void setRedirectType(RedirectType redirectType) {
        this.redirectType = redirectType;
    }

    public void setUrl(String url) {
        this.url = url;
    }




    /**
     * Java serialization writes enum constants by name, so renaming a constant breaks data
     * serialized with the old name.
     */
    public enum RedirectType {
        /**
         * 外部链接
         */
        EXTERNAL,
        /**
         * 专题
         */
        SUBJECT,
        /**
         * 视频
         */
        VIDEO;
    }
}

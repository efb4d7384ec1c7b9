/*
 * Serializable settings for one advert slot: an open flag, a platform code, position IDs for a
 * primary and a secondary platform, and integer rate and coin values. Flags are stored as ints and
 * read through boolean accessors that treat only 1 as true, while getAdType maps the int platform
 * code onto AdPlatform.
 */
package com.beltadex.magicen.adr.model.advert;

import com.beltadex.magicen.adr.adapter.config.AdPlatform;

import java.io.Serializable;

public class AdvertItem implements Serializable {
    /** 是否开启 */
    private int isOpen = 1;

    /** 支持类型 1.优量汇 2头条 3快手 */
    private int sspType;

    /** 奖励是否开启 1可领取 */
    private int enableReward = 1;

    /** 版位ID */
    private String posId;

    /** 除了当前版位ID外的其他平台版位ID */
    private String extraPosId;

    /** 其他平台类型 */
    private int extrasspType;

    /** 默认权重 */
    private int focusRate;

    /** 重复展示比率 */
    private int repeatFocusRate;

    /** 首次展示比率 */
    private int dayFirstRate;

    /** 额外添加的金币 */
    private int attachCoin;

    /** 页面类型 */
    private String adPageType;

    /**
     * Defaults to 0; being public, it can be written directly as well as through setIndex.
     */
    public int index;

    /**
     * Any value other than 1, such as 0 or 2, reads as closed; the field starts at 1, so an item
     * is open unless set otherwise.
     */
    public boolean isOpen() {
        return isOpen == 1;
    }

    /**
     * Returns the raw stored code, unlike isOpen, which collapses it to a boolean.
     */
    public int getOpen() {
        return isOpen;
    }

    /**
     * Same rule as isOpen: only 1 enables, and the default is 1.
     */
    public boolean isEnableReward() {
        return enableReward == 1;
    }

    public int getEnableReward() {
        return enableReward;
    }

    public String getExtraPosId() {
        return extraPosId;
    }

    public String getPosId() {
        return posId;
    }

    /**
     * Codes 1, 2 and 3 map to GDT, TT and KS; any other value, including the default 0 when
     * sspType was never set, gives UN_KNOW.
     */
    public AdPlatform getAdType() {
        if (sspType == 1) {
            return AdPlatform.GDT;
        } else if (sspType == 2) {
            return AdPlatform.TT;
        } else if (sspType == 3) {
            return AdPlatform.KS;
        } else {
            return AdPlatform.UN_KNOW;
        }
    }

    public int getSspType() {
        return sspType;
    }

    /**
     * Platform code for extraPosId; getAdType ignores it, so callers must map it themselves.
     */
    public int getExtrasspType() {
        return extrasspType;
    }

    public int getDayFirstRate() {
        return dayFirstRate;
    }

    public int getFocusRate() {
        return focusRate;
    }

    public int getRepeatFocusRate() {
        return repeatFocusRate;
    }

    public String getAdPageType() {
        return adPageType;
    }

    public int getIndex() {
        return index;
    }

    public int getAttachCoin() {
        return attachCoin;
    }

    public void setIsOpen(int isOpen) {
        this.isOpen = isOpen;
    }

    public void setSspType(int sspType) {
        this.sspType = sspType;
    }

    public void setEnableReward(int enableReward) {
        this.enableReward = enableReward;
    }

    public void setPosId(String posId) {
        this.posId = posId;
    }

    public void setExtraPosId(String extraPosId) {
        this.extraPosId = extraPosId;
    }

    public void setExtrasspType(int extrasspType) {
        this.extrasspType = extrasspType;
    }

    public void setFocusRate(int focusRate) {
        this.focusRate = focusRate;
    }

    public void setRepeatFocusRate(int repeatFocusRate) {
        this.repeatFocusRate = repeatFocusRate;
    }

    public void setDayFirstRate(int dayFirstRate) {
        this.dayFirstRate = dayFirstRate;
    }

    public void setAttachCoin(int attachCoin) {
        this.attachCoin = attachCoin;
    }

    public void setAdPageType(String adPageType) {
        this.adPageType = adPageType;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}

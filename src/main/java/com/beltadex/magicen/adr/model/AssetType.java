/*
 * Enumerates content categories, each with a numeric id and display name; OTHER uses 0 and
 * RECOMMEND -1, so ids do not follow declaration order.
 */
package com.beltadex.magicen.adr.model;

import android.text.TextUtils;

public enum AssetType {
    ENGLISH(1, "学英语"),
    MOVIES(2, "影视"),
    LIFE(3, "生活"),
    ENTERTAINMENT(4, "娱乐"),
    TECHNOLOGY(5, "科技"),
    MUSIC(6, "音乐"),
    KNOWLEDGE(7, "知识"),
    NEWS(8, "新闻"),
    MOVIE(9, "电影"),
    USTV(10, "美剧"),
    OTHER(0, "其他"),
    RECOMMEND(-1, "推荐"),;

    private int id;
    private String name;

    private AssetType(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * True when the text contains any category name as a substring, not only an exact match; null
     * or empty text gives false.
     */
    public static boolean isAssetType(String text) {
        for (AssetType assetType : AssetType.values()) {
            if(!TextUtils.isEmpty(text)&&text.contains(assetType.getName())){
                return true;
            }
        }
        return false;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}

/*
 * Enumerates four levels, each pairing a numeric id with a display name; AUTO has id 0 and an
 * empty name.
 */
package com.beltadex.magicen.adr.model;

public enum AssetLevel {
    AUTO(0, ""),
    LOW(1, "初级"),
    MIDDLE(2, "中级"),
    HIGH(3, "高级");

    private int id;
    private String name;

    private AssetLevel(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Scans values() in order; an unknown id such as 7 returns an empty string, the same result as
     * AUTO's id 0.
     */
    public static String getAssetLevel(int id) {
        for (AssetLevel assetLevel : AssetLevel.values()) {
            if (assetLevel.getId() == id) {
                return assetLevel.getName();
            }
        }
        return "";
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}

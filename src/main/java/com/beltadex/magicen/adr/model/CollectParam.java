/*
 * Pairs a program id with an integer asset type, both set by the constructor and changeable later
 * through setters.
 */
package com.beltadex.magicen.adr.model;

public class CollectParam {
    private String programId;
    /**
     * Plain int with no check against AssetType ids.
     */
    private int assetType;

    public CollectParam(String programId, int assetType) {
        this.programId = programId;
        this.assetType = assetType;
    }

    public int getAssetType() {
        return assetType;
    }

    public String getProgramId() {
        return programId;
    }

    public void setAssetType(int assetType) {
        this.assetType = assetType;
    }

    public void setProgramId(String programId) {
        this.programId = programId;
    }
}

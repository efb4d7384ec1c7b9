/*
 * Read-only profile of the signed-in user plus a credential string. Only the expiry time can
 * change after creation, through setExpireAt.
 */
package com.beltadex.magicen.adr.model;

import java.io.Serializable;

/**
 * 登录用户；expireAt 大于 0 为会员到期时间（毫秒）
 */
public class UserInfo implements Serializable {
    private String userId;
    private String nickName;
    private String portrait;
    private long expireAt;
    private String credential;

    public String getCredential() {
        return credential;
    }

    public long getExpireAt() {
        return expireAt;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPortrait() {
        return portrait;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * The only setter, so a new expiry can be stored on the existing object without rebuilding the
     * rest.
     */
    public void setExpireAt(long expireAt) {
        this.expireAt = expireAt;
    }
}

/*
 * Stores the logged-in user as JSON in a private SharedPreferences file and reads and parses it
 * again on every query, so each getter sees the latest write. An absent entry means logged out;
 * the id and credential getters then return null.
 */
package com.beltadex.magicen.adr.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.beltadex.magicen.adr.MagicEnglishApplication;
import com.beltadex.magicen.adr.model.UserInfo;
import com.beltadex.magicen.adr.util.JsonUtils;

/**
 * 登录用户，保存在 user.session
 */
public final class UserSession {
    private static final String PREFS_NAME = "user.session";
    private static final String KEY_USER = "user";

    private UserSession() {
    }

    private static SharedPreferences prefs() {
        return MagicEnglishApplication.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static UserInfo getUser() {
        return JsonUtils.fromJson(prefs().getString(KEY_USER, null), UserInfo.class);
    }

    public static void setUser(UserInfo userInfo) {
        // apply writes in the background, but the in-memory preferences change at once, so a
        // getUser that follows sees the new user.
        prefs().edit().putString(KEY_USER, JsonUtils.toJson(userInfo)).apply();
    }

    public static String getCredential() {
        UserInfo info = getUser();
        return info == null ? null : info.getCredential();
    }

    public static String getUserId() {
        UserInfo info = getUser();
        return info == null ? null : info.getUserId();
    }

    public static boolean isLoggedIn() {
        return getUser() != null;
    }

    /**
     * 会员有效：已登录且会员未到期
     */
    public static boolean isSessionValid() {
        UserInfo info = getUser();
        // expireAt is compared with the current time in epoch milliseconds; an expiry 1 ms in the
        // past already gives false.
        return info != null && info.getExpireAt() > System.currentTimeMillis();
    }

    public static void logout() {
        // After removal, isLoggedIn and isSessionValid both return false.
        prefs().edit().remove(KEY_USER).apply();
    }
}

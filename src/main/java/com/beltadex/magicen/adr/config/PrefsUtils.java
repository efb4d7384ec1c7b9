/*
 * Wraps a named SharedPreferences file opened in private mode, with helpers to read, write or
 * remove single string entries. Each call looks the file up by name again, and every write goes
 * through apply(), so it is committed asynchronously.
 */
package com.beltadex.magicen.adr.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写，prefsName 为文件名
 */
public final class PrefsUtils {

    private PrefsUtils() {
    }

    /**
     * Package-private, so FollowupConfig in this package can use the raw preferences to store int
     * values.
     */
    static SharedPreferences prefs(Context context, String prefsName) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String prefsName, String key, String defValue) {
        return prefs(context, prefsName).getString(key, defValue);
    }

    public static void putString(Context context, String prefsName, String key, String value) {
        prefs(context, prefsName).edit().putString(key, value).apply();
    }

    public static void remove(Context context, String prefsName, String key) {
        prefs(context, prefsName).edit().remove(key).apply();
    }
}

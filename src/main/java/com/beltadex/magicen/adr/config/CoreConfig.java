/*
 * Typed getters and setters over one SharedPreferences file obtained through PrefsUtils. Each call
 * fetches the preferences, and each setter commits with apply. Defaults differ by key: auto
 * pronunciation, practice sound and US pronunciation default to true, every other boolean to
 * false, both ints and the remind time to 0, and the notice id to null.
 */
package com.beltadex.magicen.adr.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用设置，保存在 core.config
 */
public final class CoreConfig {
    private static final String PREFS_NAME = "core.config";

    /**
     * The key string must keep this exact spelling; changing it would lose the consent stored by
     * existing installs.
     */
    private static final String KEY_PROTOCOL_ARGUMENTED = "protocol_argumented";
    private static final String KEY_ASSET_LEVEL = "asset_level";
    private static final String KEY_NOTICE_ID = "notice_id";
    private static final String KEY_REMIND_TIME = "remind_time";
    private static final String KEY_REMIND_ENABLE = "remind_enable";
    private static final String KEY_SUBTITLE_TYPE = "subtitle_type";
    private static final String KEY_AUTO_PRONUNCIATION = "auto_pronunciation";
    private static final String KEY_CYCLE_PLAY = "cycle_play";
    private static final String KEY_FAVOURABLE_COMMENT = "favourable_comment";
    private static final String KEY_PLAY_ON_MOBILE = "play_on_mobile";
    private static final String KEY_PRACTICE_SOUND = "practice_sound";
    private static final String KEY_PRON_ON_US = "pron_on_us";
    private static final String KEY_SHOW_PLAY_BAR = "show_play_bar";

    private CoreConfig() {
    }

    private static SharedPreferences prefs(Context context) {
        return PrefsUtils.prefs(context, PREFS_NAME);
    }

    /**
     * Shared by all boolean getters, so each key's default is written where the getter calls it.
     */
    private static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    private static void putBoolean(Context context, String key, boolean value) {
        // apply returns at once and writes to disk in the background, and readers see the new
        // value immediately.
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /**
     * 是否已同意用户协议和隐私政策
     */
    public static boolean isProtocolArgumented(Context context) {
        // False until the user agrees, so a fresh install or cleared data asks again.
        return getBoolean(context, KEY_PROTOCOL_ARGUMENTED, false);
    }

    public static void setProtocolArgumented(Context context, boolean argumented) {
        putBoolean(context, KEY_PROTOCOL_ARGUMENTED, argumented);
    }

    public static int getAssetLevel(Context context) {
        // 0 when no level was ever stored.
        return prefs(context).getInt(KEY_ASSET_LEVEL, 0);
    }

    public static void setAssetLevel(Context context, int level) {
        prefs(context).edit().putInt(KEY_ASSET_LEVEL, level).apply();
    }

    public static String getNoticeId(Context context) {
        // Returns null when no notice id was saved.
        return prefs(context).getString(KEY_NOTICE_ID, null);
    }

    public static void setNoticeId(Context context, String noticeId) {
        prefs(context).edit().putString(KEY_NOTICE_ID, noticeId).apply();
    }

    public static long getRemindTime(Context context) {
        // 0 means no time was saved; the unit is whatever the caller stored.
        return prefs(context).getLong(KEY_REMIND_TIME, 0);
    }

    public static void setRemindTime(Context context, long time) {
        prefs(context).edit().putLong(KEY_REMIND_TIME, time).apply();
    }

    public static boolean isRemindEnable(Context context) {
        return getBoolean(context, KEY_REMIND_ENABLE, false);
    }

    public static void setRemindEnable(Context context, boolean enable) {
        putBoolean(context, KEY_REMIND_ENABLE, enable);
    }

    /**
     * 字幕显示方式：0 中英，1 英文，2 中文，3 隐藏
     */
    public static int getSubtitleType(Context context) {
        // A stored value outside 0 to 3 is returned unchanged; only this getter reads the key
        // here.
        return prefs(context).getInt(KEY_SUBTITLE_TYPE, 0);
    }

    public static boolean isAutoPronunciation(Context context) {
        // Defaults to true, so pronunciation plays until the user turns it off.
        return getBoolean(context, KEY_AUTO_PRONUNCIATION, true);
    }

    public static void setAutoPronunciation(Context context, boolean auto) {
        putBoolean(context, KEY_AUTO_PRONUNCIATION, auto);
    }

    public static boolean isCyclePlay(Context context) {
        // False by default, so playback does not loop until enabled.
        return getBoolean(context, KEY_CYCLE_PLAY, false);
    }

    public static void setCyclePlay(Context context, boolean cycle) {
        putBoolean(context, KEY_CYCLE_PLAY, cycle);
    }

    public static boolean isFavourableComment(Context context) {
        // False until set.
        return getBoolean(context, KEY_FAVOURABLE_COMMENT, false);
    }

    public static void setFavourableComment(Context context, boolean comment) {
        putBoolean(context, KEY_FAVOURABLE_COMMENT, comment);
    }

    public static boolean isPlayOnMobile(Context context) {
        // False by default, so playback on mobile data stays off until the user allows it.
        return getBoolean(context, KEY_PLAY_ON_MOBILE, false);
    }

    public static void setPlayOnMobile(Context context, boolean play) {
        putBoolean(context, KEY_PLAY_ON_MOBILE, play);
    }

    public static boolean isPracticeSound(Context context) {
        // Defaults to true, so practice sounds play until turned off.
        return getBoolean(context, KEY_PRACTICE_SOUND, true);
    }

    public static void setPracticeSound(Context context, boolean sound) {
        putBoolean(context, KEY_PRACTICE_SOUND, sound);
    }

    public static boolean isPronOnUS(Context context) {
        // Defaults to true: US pronunciation is used unless the user switches it off.
        return getBoolean(context, KEY_PRON_ON_US, true);
    }

    public static void setPronOnUS(Context context, boolean us) {
        putBoolean(context, KEY_PRON_ON_US, us);
    }

    public static boolean isShowPlayBar(Context context) {
        // False by default, so the play bar is hidden until enabled.
        return getBoolean(context, KEY_SHOW_PLAY_BAR, false);
    }

    public static void setShowPlayBar(Context context, boolean show) {
        putBoolean(context, KEY_SHOW_PLAY_BAR, show);
    }
}

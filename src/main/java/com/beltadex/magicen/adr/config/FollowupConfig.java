/*
 * Reads and writes one int per key in a private preferences file, both through PrefsUtils.prefs.
 */
package com.beltadex.magicen.adr.config;

import android.content.Context;

/**
 * 每个节目上次跟读到的句子位置，保存在 followup.config
 */
public final class FollowupConfig {
    private static final String PREFS_NAME = "followup.config";

    private FollowupConfig() {
    }

    public static int getFollowupValue(Context context, String key) {
        // A key that was never saved reads as position 0.
        return PrefsUtils.prefs(context, PREFS_NAME).getInt(key, 0);
    }

    public static void setFollowupValue(Context context, String key, int position) {
        // apply() writes to disk in the background, so this returns before the write finishes.
        PrefsUtils.prefs(context, PREFS_NAME).edit().putInt(key, position).apply();
    }
}

/*
 * Keeps each ad position's page type in the ad_data.config preferences under adpagetype_ plus the
 * position id; reads return an empty string when nothing is saved.
 */
package com.beltadex.magicen.adr.adapter.config;

import android.content.Context;

import com.beltadex.magicen.adr.config.PrefsUtils;
import com.beltadex.magicen.adr.util.TimeUtils;

public class AdConfigStore {


    public static void saveAdPageType(Context context, String adPositionId, String pageType) {
        String preferencesName = "ad_data.config";

        // Each save also deletes the key built from yesterday's date.
        PrefsUtils.remove(context, preferencesName, "adpagetype_" + TimeUtils.getYesterdayDate());
        PrefsUtils.putString(context, preferencesName, "adpagetype_" + adPositionId, pageType);
    }

    public static String getAdPageType(Context context, String adPositionId) {
        String preferencesName = "ad_data.config";

        return PrefsUtils.getString(context, preferencesName, "adpagetype_" + adPositionId, "");
    }
}

/*
 * Creates the iFlytek speech utility from the application context the first time init runs; later
 * calls see it already exists and do nothing.
 */
package com.beltadex.magicen.adr.util;

import android.app.Activity;

import com.iflytek.cloud.SpeechUtility;

/**
 * 进入主页后再做的初始化，不拖慢启动页：语音评测引擎
 */
public final class AppStartupHelper {

    private AppStartupHelper() {
    }

    public static void init(Activity activity) {
        if (SpeechUtility.getUtility() == null) {
            SpeechUtility.createUtility(activity.getApplicationContext(), "appid=YOUR_IFLYTEK_APP_ID");
        }
    }
}

/*
 * Holds the TT SDK's start-up state in a static flag: init starts the SDK with the given app id
 * and the app's label as its name, and getAdManager refuses to hand out the manager until init has
 * run.
 */
package com.beltadex.magicen.adr.adapter.config;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

public class TtSdkHolder {
    private static boolean initialized;

    public TtSdkHolder() {
    }

    /**
     * Starts the TT SDK with the app id from AdvertConfig and marks it initialized.
     */
    public static void init(Context context, String appId) {
        TTAdSdk.init(context, new TTAdConfig.Builder().appId(appId)
                .appName(context.getApplicationInfo().loadLabel(context.getPackageManager()).toString()).build());
        initialized = true;
    }

    public static TTAdManager getAdManager() {
        if(!initialized) {
            throw new RuntimeException("TTAdSdk is not init, please check.");
        }

        return TTAdSdk.getAdManager();
    }
}

package com.beltadex.magicen.adr.adapter.config;

import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

public class TtSdkHolder {
    private static boolean initialized;

    public TtSdkHolder() {
    }

    /**
     * Throws RuntimeException while initialized is false, so TT ads can only be built after that
     * flag is set.
     */
    public static TTAdManager getAdManager() {
        if(!initialized) {
            throw new RuntimeException("TTAdSdk is not init, please check.");
        }

        return TTAdSdk.getAdManager();
    }
}

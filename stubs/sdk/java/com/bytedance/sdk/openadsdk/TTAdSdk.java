// Stand-in for the Pangle / Toutiao ad SDK (com.bytedance.sdk.openadsdk), which no registry serves:
// offline set-up and the entry to the ad manager. Every ad is a plain placeholder (see
// Placeholders); nothing goes over the network.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class TTAdSdk {
    private static TTAdManager manager;

    private TTAdSdk() {
    }

    public static TTAdManager init(Context context, TTAdConfig config) {
        init(context, config, null);
        return getAdManager();
    }

    /**
     * The callback hears success() on the main thread.
     */
    public static void init(Context context, TTAdConfig config, final InitCallback callback) {
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.success();
                }
            });
        }
    }

    public static synchronized TTAdManager getAdManager() {
        if (manager == null) {
            manager = new Placeholders.Manager();
        }
        return manager;
    }

    public interface InitCallback {
        void success();

        void fail(int code, String msg);
    }
}

// Stand-in for the Pangle / Toutiao ad SDK (com.bytedance.sdk.openadsdk), which no registry serves:
// the ad loader. Answers come on the main thread about 300 ms after the request: an error for an
// empty code id, otherwise placeholder ads.
package com.bytedance.sdk.openadsdk;

import java.util.List;

public interface TTAdNative {
    void loadBannerExpressAd(AdSlot adSlot, NativeExpressAdListener listener);

    /**
     * Feed (information-flow) express ads, adCount of them.
     */
    void loadNativeExpressAd(AdSlot adSlot, NativeExpressAdListener listener);

    /**
     * timeout in ms; the placeholder always answers well before it.
     */
    void loadSplashAd(AdSlot adSlot, SplashAdListener listener, int timeout);

    interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }
}

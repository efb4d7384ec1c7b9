// Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api), which no registry serves: the ad loader.
// Answers come on the main thread about 300 ms after the request: onError for a position id of 0 or
// less, otherwise placeholder ads.
package com.kwad.sdk.api;

import java.util.List;

public interface KsLoadManager {
    void loadSplashScreenAd(KsScene scene, SplashScreenAdListener listener);

    /**
     * Feed (information-flow) ads, adNum of them.
     */
    void loadFeedAd(KsScene scene, FeedAdListener listener);

    interface SplashScreenAdListener {
        void onError(int code, String msg);

        void onRequestResult(int adNumber);

        void onSplashScreenAdLoad(KsSplashScreenAd splashScreenAd);
    }

    interface FeedAdListener {
        void onError(int code, String msg);

        void onFeedAdLoad(List<KsFeedAd> adList);
    }
}

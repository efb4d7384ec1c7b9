// Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api), which no registry serves: one splash ad. Its
// view fills its container and shows the SDK's own "跳过 n" countdown of 5 s: onAdShowStart once on
// screen, onAdShowEnd when the time is up, onSkippedAd on the skip mark, onAdClicked on a tap.
package com.kwad.sdk.api;

import android.content.Context;
import android.view.View;

public interface KsSplashScreenAd {
    View getView(Context context, SplashScreenAdInteractionListener listener);

    interface SplashScreenAdInteractionListener {
        void onAdClicked();

        void onAdShowError(int code, String extra);

        void onAdShowEnd();

        void onAdShowStart();

        void onSkippedAd();
    }
}

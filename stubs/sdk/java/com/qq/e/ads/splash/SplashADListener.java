// Stand-in for the Tencent GDT ad SDK (com.qq.e), which no registry serves: the callbacks of a
// SplashAD, on the main thread.
package com.qq.e.ads.splash;

import com.qq.e.comm.util.AdError;

public interface SplashADListener {
    void onADDismissed();

    void onNoAD(AdError error);

    void onADPresent();

    void onADClicked();

    /**
     * About once a second while shown: 5000, 4000, ... 1000.
     */
    void onADTick(long millisUntilFinished);

    void onADExposure();

    void onADLoaded(long expireTimestamp);
}

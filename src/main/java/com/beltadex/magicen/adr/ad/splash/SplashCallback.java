package com.beltadex.magicen.adr.ad.splash;

import com.beltadex.magicen.adr.ad.AdListener;

/**
 * Splash ad callbacks: the AdListener ones plus the countdown shown beside the skip control.
 * onADClose fires once, when the ad ends or is skipped.
 */
public interface SplashCallback extends AdListener {
    /**
     * About once a second while the ad is shown: 5, 4, 3, 2, 1 (seconds left, not milliseconds).
     */
    void onCountdown(int secondsLeft);
}

/*
 * Callbacks the ad wrappers use to report load, exposure, click, close and failure.
 */
package com.beltadex.magicen.adr.ad;

public interface AdListener {
    void onADReceive();
    void onADExposure();
    void onAdClicked();
    void onADClose();
    void onAdFailed(String msg);
}

/*
 * Loads one Kuaishou splash for the item's numeric position id, puts the SDK's view into the
 * container through show, and hands load errors and empty results to loadBackup. The inherited
 * countdown starts only when the SDK reports the ad on screen. The SDK's end, skip and show error
 * each call close, and so do the app's own countdown and skip control; close reports onADClose at
 * most once. Once destroy has run, the load callbacks do nothing.
 */
package com.beltadex.magicen.adr.ad.splash;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.beltadex.magicen.adr.model.advert.AdvertItem;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsSplashScreenAd;

/**
 * Kuaishou splash. The SDK's view keeps its own "跳过" mark; besides it the app counts the 5 s,
 * reports each second through onCountdown and closes through its own skip control
 * (skipContainer). Whichever ends first closes the ad.
 */
public class KuaishouSplashAd extends CountdownSplashAd {

    public KuaishouSplashAd(Activity activity, ViewGroup adContainer, ViewGroup skipContainer,
                            AdvertItem item, SplashCallback callback) {
        super(activity, adContainer, skipContainer, item, callback);
    }

    @Override
    public void load() {
        // Hidden before the request so the skip control cannot be tapped while nothing is on
        // screen; show makes it visible again.
        hideSkip();
        // 快手的广告位ID是数字，不是数字的当作无广告
        long posId;
        try {
            // A null id also makes parseLong throw NumberFormatException, so no request is sent
            // and the backup platform is tried at once.
            posId = Long.parseLong(item.getPosId());
        } catch (NumberFormatException e) {
            loadBackup();
            return;
        }
        // Asks for a single ad.
        KsScene scene = new KsScene.Builder(posId).adNum(1).build();
        KsAdSDK.getLoadManager().loadSplashScreenAd(scene, new KsLoadManager.SplashScreenAdListener() {
            @Override
            public void onError(int code, String msg) {
                if(!destroyed) {
                    loadBackup();
                }
            }

            @Override
            public void onRequestResult(int adNumber) {

            }

            @Override
            public void onSplashScreenAdLoad(KsSplashScreenAd splashScreenAd) {
                // After destroy, a late ad is dropped without being shown or reported.
                if(destroyed) {
                    return;
                }
                if(splashScreenAd == null) {
                    loadBackup();
                    return;
                }
                if(listener != null) {
                    listener.onADReceive();
                }
                View view = splashScreenAd.getView(activity, new KsSplashScreenAd.SplashScreenAdInteractionListener() {
                    @Override
                    public void onAdClicked() {
                        if(listener != null) {
                            listener.onAdClicked();
                        }
                    }

                    /**
                     * A failure after the load ends the splash, so the app moves on.
                     */
                    @Override
                    public void onAdShowError(int code, String extra) {
                        close();
                    }

                    @Override
                    public void onAdShowEnd() {
                        close();
                    }

                    @Override
                    public void onAdShowStart() {
                        if(listener != null) {
                            listener.onADExposure();
                        }
                        // The 5 s count begins here, when the ad is visible, not when it finished
                        // loading.
                        startCountdown();
                    }

                    @Override
                    public void onSkippedAd() {
                        close();
                    }
                });
                // show clears any earlier view from the container and then reveals the skip
                // control.
                show(view);
            }
        });
    }
}

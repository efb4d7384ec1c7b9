/*
 * Requests a Toutiao splash sized to the screen with a 3 s fetch limit, then turns off the SDK's
 * own countdown and places the ad view through show. Errors, timeouts and a null ad hand off to
 * loadBackup unless destroy has run. The inherited countdown starts when the SDK reports the ad
 * shown. SDK skip and time-over both call close, as do the app's own countdown and skip control;
 * whichever comes first ends the splash with a single onADClose.
 */
package com.beltadex.magicen.adr.ad.splash;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import com.beltadex.magicen.adr.adapter.config.TtSdkHolder;
import com.beltadex.magicen.adr.model.advert.AdvertItem;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;

/**
 * Toutiao splash. The SDK's own countdown is turned off: the app counts the 5 s itself, reports
 * each second through onCountdown and closes through its own skip control (skipContainer).
 */
public class TouTiaoSplashAd extends CountdownSplashAd {
    /** 拉取广告的超时（毫秒） */
    private static final int FETCH_TIMEOUT = 3000;

    /**
     * Created in the constructor from the TT SDK manager, so the SDK must be set up before an
     * instance is built.
     */
    private TTAdNative mTTAdNative;

    /**
     * Throws RuntimeException from TtSdkHolder if the TT SDK is not marked initialized.
     */
    public TouTiaoSplashAd(Activity activity, ViewGroup adContainer, ViewGroup skipContainer,
                           AdvertItem item, SplashCallback callback) {
        super(activity, adContainer, skipContainer, item, callback);
        //step1:创建TTAdNative对象,用于调用广告请求接口
        mTTAdNative = TtSdkHolder.getAdManager().createAdNative(activity);
    }

    @Override
    public void load() {
        hideSkip();
        // The display size in pixels, for example 1080 x 2340, is sent as the accepted image size
        // so the creative fills the screen.
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        //step2:创建广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(item.getPosId())
                .setSupportDeepLink(true)
                .setImageAcceptedSize(size.x, size.y)
                .build();

        //step3:请求广告
        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                if(!destroyed) {
                    loadBackup();
                }
            }

            @Override
            public void onTimeout() {
                if(!destroyed) {
                    loadBackup();
                }
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                // A load that arrives after destroy is ignored and never reaches the container.
                if(destroyed) {
                    return;
                }
                if(ad == null) {
                    loadBackup();
                    return;
                }
                if(listener != null) {
                    listener.onADReceive();
                }
                // 倒计时和跳过由应用自己处理
                ad.setNotAllowSdkCountdown();
                // Set before show so that no interaction callback is missed.
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        if(listener != null) {
                            listener.onAdClicked();
                        }
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        if(listener != null) {
                            listener.onADExposure();
                        }
                        // Counting starts on show, so the 5 s cover only the time the ad is
                        // visible.
                        startCountdown();
                    }

                    @Override
                    public void onAdSkip() {
                        close();
                    }

                    @Override
                    public void onAdTimeOver() {
                        close();
                    }
                });
                // show replaces whatever the container held and reveals the skip control.
                show(ad.getSplashView());
            }
        }, FETCH_TIMEOUT);
    }
}

package com.beltadex.magicen.adr.ad.splash;

import android.app.Activity;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.beltadex.magicen.adr.ad.AdFactory;
import com.beltadex.magicen.adr.ad.BaseAd;
import com.beltadex.magicen.adr.adapter.config.TtSdkHolder;
import com.beltadex.magicen.adr.model.advert.AdvertItem;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;

/**
 * Toutiao splash. The SDK's own countdown is turned off: the app counts the 5 s itself, reports
 * each second through onCountdown and closes through its own skip control (skipContainer).
 */
public class TouTiaoSplashAd extends BaseAd {
    /** 开屏展示时长（秒） */
    private static final int SPLASH_SECONDS = 5;
    /** 拉取广告的超时（毫秒） */
    private static final int FETCH_TIMEOUT = 3000;

    private ViewGroup skipContainer;
    private TTAdNative mTTAdNative;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int secondsLeft = SPLASH_SECONDS;
    private boolean closed;
    private boolean destroyed;
    private BaseAd backupAd;

    /**
     * Throws RuntimeException from TtSdkHolder if the TT SDK is not marked initialized.
     */
    public TouTiaoSplashAd(Activity activity, ViewGroup adContainer, ViewGroup skipContainer,
                           AdvertItem item, SplashCallback callback) {
        super(activity, adContainer, item, callback);
        this.skipContainer = skipContainer;
        //step1:创建TTAdNative对象,用于调用广告请求接口
        mTTAdNative = TtSdkHolder.getAdManager().createAdNative(activity);
    }

    @Override
    public void load() {
        // The skip control shows only once there is an ad to skip.
        if(skipContainer != null) {
            skipContainer.setVisibility(View.INVISIBLE);
        }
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
                if(container.getVisibility() != View.VISIBLE) {
                    container.setVisibility(View.VISIBLE);
                }
                if(container.getChildCount() > 0) {
                    container.removeAllViews();
                }
                container.addView(ad.getSplashView(), new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                showSkip();
            }
        }, FETCH_TIMEOUT);
    }

    private void showSkip() {
        if(skipContainer == null) {
            return;
        }
        skipContainer.setVisibility(View.VISIBLE);
        skipContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }

    private void startCountdown() {
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    /**
     * Reports 5, 4, 3, 2, 1 a second apart, then closes. It stops once the page is finishing.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if(closed || destroyed || activity.isFinishing()) {
                return;
            }
            if(secondsLeft <= 0) {
                close();
                return;
            }
            if(listener != null) {
                ((SplashCallback) listener).onCountdown(secondsLeft);
            }
            secondsLeft--;
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Reports onADClose once, whether the time ran out or the user skipped.
     */
    private void close() {
        if(closed || destroyed) {
            return;
        }
        closed = true;
        handler.removeCallbacks(tick);
        if(listener != null) {
            listener.onADClose();
        }
    }

    @Override
    public void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        if(skipContainer != null) {
            skipContainer.setOnClickListener(null);
        }
        if(backupAd != null) {
            backupAd.destroy();
        }
    }

    /**
     * Built from the same item after loadBackup switched its platform and position id, with the
     * same containers and callback. Kept so destroy reaches it too.
     */
    @Override
    public BaseAd getBackupAd() {
        backupAd = AdFactory.createSplashAd(activity, container, skipContainer, item, (SplashCallback) listener);
        return backupAd;
    }
}

package com.beltadex.magicen.adr.ad.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.beltadex.magicen.adr.ad.AdFactory;
import com.beltadex.magicen.adr.ad.BaseAd;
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
public class KuaishouSplashAd extends BaseAd {
    /** 开屏展示时长（秒） */
    private static final int SPLASH_SECONDS = 5;

    private ViewGroup skipContainer;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int secondsLeft = SPLASH_SECONDS;
    private boolean closed;
    private boolean destroyed;
    private BaseAd backupAd;

    public KuaishouSplashAd(Activity activity, ViewGroup adContainer, ViewGroup skipContainer,
                            AdvertItem item, SplashCallback callback) {
        super(activity, adContainer, item, callback);
        this.skipContainer = skipContainer;
    }

    @Override
    public void load() {
        // The skip control shows only once there is an ad to skip.
        if(skipContainer != null) {
            skipContainer.setVisibility(View.INVISIBLE);
        }
        // 快手的广告位ID是数字，不是数字的当作无广告
        long posId;
        try {
            posId = Long.parseLong(item.getPosId());
        } catch (NumberFormatException e) {
            loadBackup();
            return;
        }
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
                        startCountdown();
                    }

                    @Override
                    public void onSkippedAd() {
                        close();
                    }
                });
                if(container.getVisibility() != View.VISIBLE) {
                    container.setVisibility(View.VISIBLE);
                }
                if(container.getChildCount() > 0) {
                    container.removeAllViews();
                }
                container.addView(view, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                showSkip();
            }
        });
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

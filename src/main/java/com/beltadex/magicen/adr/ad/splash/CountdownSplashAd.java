package com.beltadex.magicen.adr.ad.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.beltadex.magicen.adr.ad.AdFactory;
import com.beltadex.magicen.adr.ad.BaseAd;
import com.beltadex.magicen.adr.model.advert.AdvertItem;

/**
 * A splash whose countdown the app keeps itself: it counts the 5 s, reports each second through
 * onCountdown and closes through its own skip control (skipContainer). The SDK's own end or skip
 * closes it as well; whichever comes first.
 */
abstract class CountdownSplashAd extends BaseAd {
    /** 开屏展示时长（秒） */
    private static final int SPLASH_SECONDS = 5;

    protected ViewGroup skipContainer;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int secondsLeft = SPLASH_SECONDS;
    private boolean closed;
    protected boolean destroyed;
    private BaseAd backupAd;

    CountdownSplashAd(Activity activity, ViewGroup adContainer, ViewGroup skipContainer,
                      AdvertItem item, SplashCallback callback) {
        super(activity, adContainer, item, callback);
        this.skipContainer = skipContainer;
    }

    /**
     * The skip control shows only once there is an ad to skip.
     */
    protected void hideSkip() {
        if(skipContainer != null) {
            skipContainer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Puts the SDK's splash view in the container and shows the skip control.
     */
    protected void show(View adView) {
        if(container.getVisibility() != View.VISIBLE) {
            container.setVisibility(View.VISIBLE);
        }
        if(container.getChildCount() > 0) {
            container.removeAllViews();
        }
        container.addView(adView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        showSkip();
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

    protected void startCountdown() {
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
    protected void close() {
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

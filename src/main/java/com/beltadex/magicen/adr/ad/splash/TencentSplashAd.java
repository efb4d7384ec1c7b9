package com.beltadex.magicen.adr.ad.splash;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.beltadex.magicen.adr.ad.AdFactory;
import com.beltadex.magicen.adr.ad.BaseAd;
import com.beltadex.magicen.adr.model.advert.AdvertItem;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

/**
 * Tencent splash. The SDK takes the app's skip control (skipContainer), counts the 5 s itself and
 * calls back on this instance directly; each tick is passed on as seconds left.
 */
public class TencentSplashAd extends BaseAd implements SplashADListener {
    /** 拉取广告的超时（毫秒） */
    private static final int FETCH_TIMEOUT = 3000;

    private ViewGroup skipContainer;
    private SplashAD splashAD;
    private boolean closed;
    private boolean destroyed;
    private BaseAd backupAd;

    public TencentSplashAd(Activity activity, ViewGroup adContainer, ViewGroup skipContainer,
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
        if(container.getVisibility() != View.VISIBLE) {
            container.setVisibility(View.VISIBLE);
        }
        if(container.getChildCount() > 0) {
            container.removeAllViews();
        }
        splashAD = new SplashAD(activity, skipContainer, item.getPosId(), this, FETCH_TIMEOUT);
        splashAD.fetchAndShowIn(container);
    }

    @Override
    public void destroy() {
        destroyed = true;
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

    /**
     * Reports onADClose once, whether the time ran out or the user skipped.
     */
    @Override
    public void onADDismissed() {
        if(closed || destroyed) {
            return;
        }
        closed = true;
        if(listener != null) {
            listener.onADClose();
        }
    }

    /**
     * No fill hands off to the extra platform.
     */
    @Override
    public void onNoAD(AdError adError) {
        if(!destroyed) {
            loadBackup();
        }
    }

    @Override
    public void onADPresent() {
        if(!destroyed && skipContainer != null) {
            skipContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onADClicked() {
        if(!destroyed && listener != null) {
            listener.onAdClicked();
        }
    }

    /**
     * 5000, 4000 ... 1000 ms become 5, 4 ... 1 s.
     */
    @Override
    public void onADTick(long millisUntilFinished) {
        if(closed || destroyed || activity.isFinishing()) {
            return;
        }
        if(listener != null) {
            ((SplashCallback) listener).onCountdown(Math.round(millisUntilFinished / 1000f));
        }
    }

    @Override
    public void onADExposure() {
        if(!destroyed && listener != null) {
            listener.onADExposure();
        }
    }

    @Override
    public void onADLoaded(long expireTimestamp) {
        if(!destroyed && listener != null) {
            listener.onADReceive();
        }
    }
}

/*
 * Shared base for the ad wrappers: it holds the activity, target container, AdvertItem and
 * listener, and supplies a one-step fallback for when a platform reports no ad. Subclasses
 * implement load, destroy and getBackupAd, and loadBackup loads whatever getBackupAd returns after
 * rewriting the shared item.
 */
package com.beltadex.magicen.adr.ad;

import android.app.Activity;
import android.view.ViewGroup;

import com.beltadex.magicen.adr.adapter.config.AdPlatform;
import com.beltadex.magicen.adr.model.advert.AdvertItem;
import com.beltadex.magicen.adr.util.CryptoUtils;
import com.qq.e.ads.nativ.NativeUnifiedADData;

public abstract class BaseAd {
    protected Activity activity;
    protected ViewGroup container;
    protected AdListener listener;
    protected AdvertItem item;
    public AdPlatform platform = AdPlatform.UN_KNOW;
    /**
     * Set on an ad created by loadBackup, so that ad's own failure reports onAdFailed instead of
     * chaining another backup.
     */
    public boolean fallback;

    public BaseAd(Activity activity, ViewGroup container, AdvertItem item, AdListener listener) {
        this.activity = activity;
        this.container = container;
        this.item = item;
        this.listener = listener;
    }

    public BaseAd setPlatform(AdPlatform platform) {
        this.platform = platform;
        return this;
    }

    public abstract void load();
    public void onPause() {

    }

    public abstract void destroy();

    public abstract BaseAd getBackupAd();

    /**
     * For example, a GDT banner gets onNoAD with fallback false and a nonzero extra type, so the
     * item is switched to the extra type and position id and the backup loads with fallback true.
     * If the backup fails too, this branch sees fallback true and calls onAdFailed(null).
     */
    public void loadBackup() {
        if(!fallback && item.getExtrasspType() != 0) {
            //替换平台和广告位id
            item.setSspType(item.getExtrasspType());
            item.setPosId(item.getExtraPosId());

            //加载备用广告
            BaseAd ad = getBackupAd();
            if(ad != null) {
                ad.fallback = true;
                ad.load();
            } else if(listener != null) {
                listener.onAdFailed(null);
            }
        } else if(listener != null) {
            listener.onAdFailed(null);
        }
    }

    public String buildTrackingKey(NativeUnifiedADData adData) {
        if(adData != null) {
            String key = "GDT:" + adData.getTitle();
            return CryptoUtils.hashText(key);
        }
        return "";
    }
}

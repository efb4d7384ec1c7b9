/*
 * Builds the platform-specific ad wrapper for splash, feed, interstitial and banner slots by
 * switching on the AdvertItem's ad type, then stamps that same type onto the wrapper with
 * setPlatform before returning it. Callers receive a BaseAd and drive it through load and destroy.
 * The banner wrappers also call back into createBannerAd from getBackupAd, after BaseAd.loadBackup
 * has rewritten the item's platform and position id, so the same factory builds both the first ad
 * and its fallback. A type with no matching case yields null, which callers must check.
 */
package com.beltadex.magicen.adr.ad;

import android.app.Activity;
import android.view.ViewGroup;

import com.beltadex.magicen.adr.ad.banner.GdtBannerAd;
import com.beltadex.magicen.adr.ad.banner.TtBannerAd;
import com.beltadex.magicen.adr.feed.GdtFeedAd;
import com.beltadex.magicen.adr.feed.KuaishouFeedAd;
import com.beltadex.magicen.adr.feed.TtFeedAd;
import com.beltadex.magicen.adr.ad.interstitial.GdtInterstitialAd;
import com.beltadex.magicen.adr.ad.interstitial.KsInterstitialAd;
import com.beltadex.magicen.adr.ad.interstitial.TtInterstitialAd;
import com.beltadex.magicen.adr.ad.splash.KuaishouSplashAd;
import com.beltadex.magicen.adr.ad.splash.SplashCallback;
import com.beltadex.magicen.adr.ad.splash.TencentSplashAd;
import com.beltadex.magicen.adr.ad.splash.TouTiaoSplashAd;
import com.beltadex.magicen.adr.model.advert.AdvertItem;

public class AdFactory {

    /**
     * Splash ads take a second container for the skip control and a SplashCallback instead of an
     * AdListener. TT, GDT and KS each map to one class, and BD, UN_KNOW or any other type falls to
     * default and returns null. Because the switch is on an enum, a null ad type throws
     * NullPointerException rather than returning null.
     */
    public static BaseAd createSplashAd(final Activity activity, ViewGroup adContainer, ViewGroup skipContainer, AdvertItem adData, SplashCallback listener) {
        switch (adData.getAdType()) {
            case TT:
                TouTiaoSplashAd touTiaoSplashAd = new TouTiaoSplashAd(activity, adContainer, skipContainer, adData, listener);
                touTiaoSplashAd.setPlatform(adData.getAdType());
                return touTiaoSplashAd;
            case GDT:
                TencentSplashAd tencentSplashAd = new TencentSplashAd(activity, adContainer, skipContainer,adData, listener);
                tencentSplashAd.setPlatform(adData.getAdType());
                return tencentSplashAd;
            case KS:
                KuaishouSplashAd kuaishouSplashAd = new KuaishouSplashAd(activity, adContainer, skipContainer,adData, listener);
                kuaishouSplashAd.setPlatform(adData.getAdType());
                return kuaishouSplashAd;
            default:break;
        }
        return null;
    }




    /**
     * Feed variant covering the same three platforms as splash; with no default label, any other
     * type drops out of the switch and returns null.
     */
    public static BaseAd createFeedAd(Activity activity, ViewGroup adContainer, AdvertItem adData, AdListener listener) {
        switch (adData.getAdType()) {
            case TT:
                TtFeedAd touTiaoFeedAd = new TtFeedAd(activity, adContainer, adData, listener);
                touTiaoFeedAd.setPlatform(adData.getAdType());
                return touTiaoFeedAd;
            case GDT:
                GdtFeedAd gdtFeedAd = new GdtFeedAd(activity, adContainer, adData, listener);
                gdtFeedAd.setPlatform(adData.getAdType());
                return gdtFeedAd;
            case KS:
                KuaishouFeedAd ksFeedAd = new KuaishouFeedAd(activity, adContainer, adData, listener);
                ksFeedAd.setPlatform(adData.getAdType());
                return ksFeedAd;
        }
        return null;
    }

    /**
     * Interstitial variant covering TT, GDT and KS; unmatched types return null.
     */
    public static BaseAd createInterstitialAd(Activity activity, ViewGroup adContainer, AdvertItem adData, AdListener listener) {
        switch (adData.getAdType()) {
            case TT:
                TtInterstitialAd touTiaoInterstitialAd = new TtInterstitialAd(activity, adContainer, adData, listener);
                touTiaoInterstitialAd.setPlatform(adData.getAdType());
                return touTiaoInterstitialAd;
            case GDT:
                GdtInterstitialAd gdtInterstitialAd = new GdtInterstitialAd(activity, adContainer, adData, listener);
                gdtInterstitialAd.setPlatform(adData.getAdType());
                return gdtInterstitialAd;
            case KS:
                KsInterstitialAd ksInterstitialAd = new KsInterstitialAd(activity, adContainer, adData, listener);
                ksInterstitialAd.setPlatform(adData.getAdType());
                return ksInterstitialAd;
        }
        return null;
    }

    /**
     * Banners exist only for TT and GDT, so a KS item returns null here. When this is reached from
     * getBackupAd, BaseAd.loadBackup sees the null and reports onAdFailed instead.
     */
    public static BaseAd createBannerAd(Activity activity, ViewGroup adContainer,
                                        AdvertItem adData, AdListener listener) {
        switch (adData.getAdType()) {
            case TT:
                TtBannerAd touTiaoBannerAd = new TtBannerAd(activity, adContainer, adData, listener);
                touTiaoBannerAd.setPlatform(adData.getAdType());
                return touTiaoBannerAd;
            case GDT:
                GdtBannerAd gdtBannerAd = new GdtBannerAd(activity, adContainer, adData, listener);
                gdtBannerAd.setPlatform(adData.getAdType());
                return gdtBannerAd;
        }
        return null;
    }
}

package com.beltadex.magicen.adr.ad.interstitial;

import android.app.Activity;
import android.view.ViewGroup;

import com.beltadex.magicen.adr.ad.AdFactory;
import com.beltadex.magicen.adr.ad.AdListener;
import com.beltadex.magicen.adr.ad.BaseAd;
import com.beltadex.magicen.adr.feed.KuaishouFeedAd;
import com.beltadex.magicen.adr.model.advert.AdvertItem;

/**
 * Kuaishou ad shown inline in a home feed row (the container), not full screen: the feed ad, whose
 * backup is again an interstitial.
 */
public class KsInterstitialAd extends KuaishouFeedAd {

    public KsInterstitialAd(Activity activity, ViewGroup container, AdvertItem item, AdListener listener) {
        super(activity, container, item, listener);
    }

    @Override
    public BaseAd getBackupAd() {
        backupAd = AdFactory.createInterstitialAd(activity, container, item, listener);
        return backupAd;
    }
}

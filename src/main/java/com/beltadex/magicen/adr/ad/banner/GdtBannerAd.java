/*
 * Wraps a GDT unified banner: load builds a new banner view for the item's position id, places it
 * in the container at full display width and starts the request, and the SDK's callbacks are
 * relayed to the AdListener. A no-ad result goes to BaseAd.loadBackup, whose getBackupAd rebuilds
 * a banner through AdFactory from the rewritten item.
 */
package com.beltadex.magicen.adr.ad.banner;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.beltadex.magicen.adr.ad.AdFactory;
import com.beltadex.magicen.adr.ad.AdListener;
import com.beltadex.magicen.adr.ad.BaseAd;
import com.beltadex.magicen.adr.model.advert.AdvertItem;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

public class GdtBannerAd extends BaseAd implements UnifiedBannerADListener {

    UnifiedBannerView bannerView;

    public GdtBannerAd(Activity activity, ViewGroup container,
                       AdvertItem item, AdListener listener) {
        super(activity, container, item, listener);
    }

    /**
     * Width is the display width and height keeps a 6.4:1 ratio, rounded; a 1080-pixel-wide
     * display gives 1080 / 6.4 = 168.75, so the banner is 169 pixels tall.
     */
    private FrameLayout.LayoutParams createLayoutParams() {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);

        return new FrameLayout.LayoutParams(size.x, Math.round(size.x / 6.4f));
    }

    @Override
    public BaseAd getBackupAd() {
        return AdFactory.createBannerAd(activity, container, item, listener);
    }

    @Override
    public void load() {
        // The container is shown and emptied before the view is added, so an earlier banner or
        // backup never stays beside this one.
        bannerView = new UnifiedBannerView(activity, item.getPosId(), this);
        if(container.getVisibility() != View.VISIBLE) {
            container.setVisibility(View.VISIBLE);
        }
        if(container.getChildCount() > 0) {
            container.removeAllViews();
        }
        container.addView(bannerView, createLayoutParams());
        bannerView.loadAD();
    }

    @Override
    public void destroy() {
        if(bannerView != null) {
            bannerView.destroy();
        }
    }


    @Override
    public void onADReceive() {
        if(listener != null) {
            listener.onADReceive();
        }
    }

    @Override
    public void onADExposure() {
        if(listener != null) {
            listener.onADExposure();
        }
    }

    @Override
    public void onADClosed() {
        if(listener != null) {
            listener.onADClose();
        }
    }

    @Override
    public void onADClicked() {
        if(listener != null) {
            listener.onAdClicked();
        }
    }

    @Override
    public void onADLeftApplication() {

    }

    /**
     * The error details are not read; any no-ad result triggers the single fallback attempt.
     */
    @Override
    public void onNoAD(AdError adError) {
        loadBackup();
    }

    @Override
    public void onADOpenOverlay() {

    }

    @Override
    public void onADCloseOverlay() {

    }
}

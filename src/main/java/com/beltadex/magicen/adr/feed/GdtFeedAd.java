package com.beltadex.magicen.adr.feed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.beltadex.magicen.adr.ad.AdFactory;
import com.beltadex.magicen.adr.ad.AdListener;
import com.beltadex.magicen.adr.ad.BaseAd;
import com.beltadex.magicen.adr.model.advert.AdvertItem;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.List;

/**
 * Tencent express feed ad, rendered into the container (a banner carousel page). The SDK calls
 * back on this instance directly.
 */
public class GdtFeedAd extends BaseAd implements NativeExpressAD.NativeExpressADListener {

    private NativeExpressAD nativeExpressAD;
    private NativeExpressADView adView;
    private boolean destroyed;
    protected BaseAd backupAd;

    public GdtFeedAd(Activity activity, ViewGroup container, AdvertItem item, AdListener listener) {
        super(activity, container, item, listener);
    }

    /**
     * Built from the same item after loadBackup switched its platform and position id. It reuses
     * this container and listener, and is kept so destroy reaches it too.
     */
    @Override
    public BaseAd getBackupAd() {
        backupAd = AdFactory.createFeedAd(activity, container, item, listener);
        return backupAd;
    }

    /**
     * Full width, height chosen by the SDK; a single ad.
     */
    @Override
    public void load() {
        nativeExpressAD = new NativeExpressAD(activity, new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT),
                item.getPosId(), this);
        nativeExpressAD.loadAD(1);
    }

    @Override
    public void destroy() {
        destroyed = true;
        if(adView != null) {
            adView.destroy();
        }
        if(backupAd != null) {
            backupAd.destroy();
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

    /**
     * Only the first view is used. It is added to the cleared container and then rendered in
     * place.
     */
    @Override
    public void onADLoaded(List<NativeExpressADView> views) {
        if(destroyed) {
            return;
        }
        if(views == null || views.isEmpty()) {
            loadBackup();
            return;
        }
        if(listener != null) {
            listener.onADReceive();
        }
        if(adView != null) {
            adView.destroy();
        }
        adView = views.get(0);
        if(container.getVisibility() != View.VISIBLE) {
            container.setVisibility(View.VISIBLE);
        }
        if(container.getChildCount() > 0) {
            container.removeAllViews();
        }
        container.addView(adView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        adView.render();
    }

    /**
     * A view that cannot be rendered is taken out and counts as no fill.
     */
    @Override
    public void onRenderFail(NativeExpressADView view) {
        if(destroyed) {
            return;
        }
        container.removeView(view);
        loadBackup();
    }

    @Override
    public void onRenderSuccess(NativeExpressADView view) {

    }

    @Override
    public void onADExposure(NativeExpressADView view) {
        if(!destroyed && listener != null) {
            listener.onADExposure();
        }
    }

    @Override
    public void onADClicked(NativeExpressADView view) {
        if(!destroyed && listener != null) {
            listener.onAdClicked();
        }
    }

    /**
     * The close mark removes the ad and reports it as closed.
     */
    @Override
    public void onADClosed(NativeExpressADView view) {
        if(destroyed) {
            return;
        }
        container.removeView(view);
        view.destroy();
        if(listener != null) {
            listener.onADClose();
        }
    }

    @Override
    public void onADLeftApplication(NativeExpressADView view) {

    }
}

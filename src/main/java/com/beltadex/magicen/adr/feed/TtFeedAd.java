/*
 * Loads one Toutiao express ad through the TTAdNative made in the constructor, renders it, and
 * puts the rendered view in the container. load builds an AdSlot sized to the screen width. The
 * load callback reports onADReceive, wires the interaction and dislike callbacks, then calls
 * render; only onRenderSuccess adds anything to the container. An SDK error, an empty list and a
 * render failure each go to loadBackup. destroy sets the destroyed flag, releases the loaded ad
 * and destroys any backup.
 */
package com.beltadex.magicen.adr.feed;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.beltadex.magicen.adr.ad.AdFactory;
import com.beltadex.magicen.adr.ad.AdListener;
import com.beltadex.magicen.adr.ad.BaseAd;
import com.beltadex.magicen.adr.adapter.config.TtSdkHolder;
import com.beltadex.magicen.adr.model.advert.AdvertItem;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.List;

/**
 * Toutiao express feed ad, rendered into the container (a banner carousel page). Its view reaches
 * the container only after rendering succeeds.
 */
public class TtFeedAd extends BaseAd {

    /**
     * Created once in the constructor, so every load on this instance reuses it.
     */
    private TTAdNative mTTAdNative;
    /**
     * Kept so destroy can release it; null until a load returns an ad.
     */
    private TTNativeExpressAd mTTNativeExpressAd;
    private boolean destroyed;
    protected BaseAd backupAd;

    public TtFeedAd(Activity activity, ViewGroup container, AdvertItem item, AdListener listener) {
        super(activity, container, item, listener);
        //step1:创建TTAdNative对象,用于调用广告请求接口
        mTTAdNative = TtSdkHolder.getAdManager().createAdNative(activity);
    }

    /**
     * Full display width in dp; a height of 0 lets the SDK choose it.
     */
    private float expressWidthDp() {
        Point size = new Point();
        // getSize fills the point with the display size in pixels.
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        // For a display 1080 px wide at density 3.0 this gives 360 dp.
        return size.x / activity.getResources().getDisplayMetrics().density;
    }

    /**
     * Asks for one express ad at full screen width with the height left to the SDK, 640x320
     * images, and deep links allowed.
     */
    @Override
    public void load() {
        //step2:创建广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(item.getPosId())
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(expressWidthDp(), 0)
                .setImageAcceptedSize(640, 320)
                .build();

        //step3:请求广告，加载广告数据
        mTTAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                // Every error code is handled the same way: fall back unless destroy has already
                // run.
                if(!destroyed) {
                    loadBackup();
                }
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if(destroyed) {
                    return;
                }
                if (ads == null || ads.isEmpty()) {
                    loadBackup();
                    return;
                }
                // Receive is reported when the ad loads, before rendering; a later render failure
                // still goes to loadBackup.
                if(listener != null) {
                    listener.onADReceive();
                }
                // Only the first ad is kept; both listeners are attached before render is called
                // below.
                mTTNativeExpressAd = ads.get(0);
                mTTNativeExpressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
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
                    }

                    /**
                     * A view that cannot be rendered counts as no fill.
                     */
                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        if(!destroyed) {
                            loadBackup();
                        }
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        // This is the only place the view is added; until it runs, the container
                        // keeps whatever it held.
                        if(destroyed) {
                            return;
                        }
                        if(container.getVisibility() != View.VISIBLE) {
                            container.setVisibility(View.VISIBLE);
                        }
                        if(container.getChildCount() > 0) {
                            container.removeAllViews();
                        }
                        // addView throws IllegalStateException for a view that still has a parent,
                        // so the view is detached first.
                        if(view.getParent() instanceof ViewGroup) {
                            ((ViewGroup) view.getParent()).removeView(view);
                        }
                        container.addView(view, new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    }
                });
                //设置广告交互关闭的dislike弹窗
                mTTNativeExpressAd.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
                    @Override
                    public void onSelected(int position, String value, boolean enforce) {
                        // Choosing a dislike reason removes the ad and reports it as closed.
                        if(destroyed) {
                            return;
                        }
                        if(container.getChildCount() > 0) {
                            container.removeAllViews();
                        }
                        if(listener != null) {
                            listener.onADClose();
                        }
                    }

                    // Cancelling the dislike dialog leaves the ad in place.
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onShow() {

                    }
                });

                // render comes last because its outcome arrives through onRenderSuccess or
                // onRenderFail on the interaction listener set above.
                mTTNativeExpressAd.render();
            }
        });
    }

    @Override
    public void destroy() {
        // The flag is set first so the load, render and dislike callbacks still pending return
        // early.
        destroyed = true;
        if(mTTNativeExpressAd != null) {
            mTTNativeExpressAd.destroy();
        }
        // backupAd is non-null only after getBackupAd has run.
        if(backupAd != null) {
            backupAd.destroy();
        }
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
}

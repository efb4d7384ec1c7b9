/*
 * Wraps a TT express banner. The constructor fetches a TTAdNative from TtSdkHolder, so
 * TtSdkHolder.init must have run before this class, or AdFactory.createBannerAd for a TT item, is
 * used; otherwise getAdManager throws. load requests one ad, and on success the first ad gets
 * interaction and dislike listeners before render is called, so the view is added to the container
 * only once rendering succeeds. Errors and empty results fall back through BaseAd.loadBackup.
 */
package com.beltadex.magicen.adr.ad.banner;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.beltadex.magicen.adr.ad.AdFactory;
import com.beltadex.magicen.adr.ad.AdListener;
import com.beltadex.magicen.adr.ad.BaseAd;
import com.beltadex.magicen.adr.adapter.config.TtSdkHolder;
import com.beltadex.magicen.adr.model.advert.AdvertItem;

import java.util.List;

public class TtBannerAd extends BaseAd {

    private TTAdNative mTTAdNative;
    private TTNativeExpressAd mTTNativeExpressAd;

    public TtBannerAd(Activity activity, ViewGroup container,
                      AdvertItem item, AdListener listener) {
        super(activity, container, item, listener);
        //step1:创建TTAdNative对象,用于调用广告请求接口
        mTTAdNative = TtSdkHolder.getAdManager().createAdNative(activity);
    }

    @Override
    public void load() {
        //step4:创建广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(item.getPosId())
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(640,50)
                .setImageAcceptedSize(640,320 )
                .build();

        //step5:请求广告，加载广告数据
        mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                loadBackup();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // A null or empty list is treated like an error, so the fallback still runs when
                // the SDK reports success with nothing in it.
                if (ads == null || ads.isEmpty()) {
                    loadBackup();
                    return;
                }
                // onADReceive fires here, before rendering, so the listener hears of the ad even
                // if its view is never added.
                if(listener != null) {
                    listener.onADReceive();
                }
                mTTNativeExpressAd = ads.get(0);
                //轮播设置
                mTTNativeExpressAd.setSlideIntervalTime(30 * 1000);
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

                    @Override
                    public void onRenderFail(View view, String msg, int code) {

                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        // Makes the container visible and clears it so the rendered view is its
                        // only child.
                        if(container.getVisibility() != View.VISIBLE) {
                            container.setVisibility(View.VISIBLE);
                        }
                        if(container.getChildCount() > 0) {
                            container.removeAllViews();
                        }
                        container.addView(view);
                    }
                });
                //设置广告交互关闭的dislike弹窗
                mTTNativeExpressAd.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
                    @Override
                    public void onSelected(int position, String value, boolean enforce) {
                        // Choosing a dislike reason removes the banner from the container and is
                        // reported to the listener as a close; cancelling the dialog leaves the
                        // banner in place.
                        if(container.getChildCount() > 0) {
                            container.removeAllViews();
                        }
                        if(listener != null) {
                            listener.onADClose();
                        }
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onShow() {

                    }
                });

                // render runs after both listeners are attached, so onRenderSuccess and the
                // dislike callback are in place when the SDK responds.
                mTTNativeExpressAd.render();
            }
        });
    }

    @Override
    public void destroy() {
        // Only an ad that actually loaded holds an SDK object to release; before a successful load
        // this does nothing.
        if(mTTNativeExpressAd != null) {
            mTTNativeExpressAd.destroy();
        }
    }


    @Override
    public BaseAd getBackupAd() {
        return AdFactory.createBannerAd(activity, container, item, listener);
    }
}

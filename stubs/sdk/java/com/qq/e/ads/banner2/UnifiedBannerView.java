// Stand-in for the Tencent GDT ad SDK (com.qq.e), which no registry serves: the banner view. loadAD
// answers after 300 ms: onNoAD for an empty position id, else onADReceive with the placeholder
// inside, onADExposure once it is on screen; a tap gives onADClicked, the close mark onADClosed.
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;
import adstub.PlaceholderAdView;

/**
 * Unlike the real SDK, which requests a banner from its servers, this view builds a local
 * placeholder after the fixed delay, so a load with a non-empty position id that is not destroyed
 * first never reports onNoAD.
 */
public class UnifiedBannerView extends FrameLayout {
    private final String posId;
    private final UnifiedBannerADListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean destroyed;

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) {
                    return;
                }
                if (TextUtils.isEmpty(posId)) {
                    listener.onNoAD(new AdError(AdError.ERROR_NO_POS_ID, "广告位ID为空"));
                    return;
                }
                showPlaceholder();
                listener.onADReceive();
            }
        }, PlaceholderAdView.LOAD_DELAY);
    }

    private void showPlaceholder() {
        removeAllViews();
        final PlaceholderAdView ad = new PlaceholderAdView(getContext(), 1 / 6.4f, 0xFFECECEC);
        ad.setCorner("×", new OnClickListener() {
            @Override
            public void onClick(View v) {
                removeAllViews();
                listener.onADClosed();
            }
        });
        ad.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onADClicked();
            }
        });
        ad.setOnShown(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    listener.onADExposure();
                }
            }
        });
        addView(ad, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        removeAllViews();
    }
}

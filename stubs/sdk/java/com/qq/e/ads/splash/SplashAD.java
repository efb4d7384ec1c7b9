// Stand-in for the Tencent GDT ad SDK (com.qq.e), which no registry serves: the splash ad.
// fetchAndShowIn answers after 300 ms: onNoAD for an empty position id, else onADLoaded, the
// placeholder in the container, onADPresent, onADExposure once on screen, onADTick each second for
// 5 s and then onADDismissed. A tap on the app's skip view (or on the SDK's own "跳过 n" when the app
// gives none) dismisses at once.
package com.qq.e.ads.splash;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;
import adstub.PlaceholderAdView;

public class SplashAD {
    private static final long SHOW_MS = 5000;

    private final Context context;
    private final View skipContainer;
    private final String posId;
    private final SplashADListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private PlaceholderAdView view;
    private long millisLeft = SHOW_MS;
    private boolean ended;

    public SplashAD(Context context, String posId, SplashADListener listener, int fetchDelay) {
        this(context, null, posId, listener, fetchDelay);
    }

    /**
     * fetchDelay (ms) is how long the SDK may take; the placeholder always comes before it.
     */
    public SplashAD(Context context, View skipContainer, String posId, SplashADListener listener, int fetchDelay) {
        this.context = context;
        this.skipContainer = skipContainer;
        this.posId = posId;
        this.listener = listener;
    }

    public void fetchAndShowIn(final ViewGroup container) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (TextUtils.isEmpty(posId) || container == null) {
                    listener.onNoAD(new AdError(AdError.ERROR_NO_POS_ID, "广告位ID为空"));
                    return;
                }
                listener.onADLoaded(SystemClock.elapsedRealtime() + 30 * 60 * 1000);
                show(container);
            }
        }, PlaceholderAdView.LOAD_DELAY);
    }

    private void show(ViewGroup container) {
        view = new PlaceholderAdView(context, 0, 0xFFECECEC);
        View.OnClickListener skip = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        if (skipContainer != null) {
            skipContainer.setOnClickListener(skip);
        } else {
            view.setCorner("跳过 " + millisLeft / 1000, skip);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onADClicked();
            }
        });
        view.setOnShown(new Runnable() {
            @Override
            public void run() {
                listener.onADExposure();
            }
        });
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        listener.onADPresent();
        tick.run();
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (ended) {
                return;
            }
            if (millisLeft <= 0) {
                dismiss();
                return;
            }
            listener.onADTick(millisLeft);
            if (skipContainer == null) {
                view.setCorner("跳过 " + millisLeft / 1000, null);
            }
            millisLeft -= 1000;
            handler.postDelayed(this, 1000);
        }
    };

    private void dismiss() {
        if (ended) {
            return;
        }
        ended = true;
        handler.removeCallbacks(tick);
        listener.onADDismissed();
    }
}

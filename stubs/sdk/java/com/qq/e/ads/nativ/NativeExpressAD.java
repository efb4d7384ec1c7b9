// Stand-in for the Tencent GDT ad SDK (com.qq.e), which no registry serves: the loader of express
// (feed) ads. loadAD answers after 300 ms: onNoAD for an empty position id, else onADLoaded with
// count views; each view's render() adds the placeholder and answers onRenderSuccess.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qq.e.comm.util.AdError;
import adstub.PlaceholderAdView;

import java.util.ArrayList;
import java.util.List;

public class NativeExpressAD {
    private final Context context;
    private final ADSize adSize;
    private final String posId;
    private final NativeExpressADListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public NativeExpressAD(Context context, ADSize adSize, String posId, NativeExpressADListener listener) {
        this.context = context;
        this.adSize = adSize;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD(final int count) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (TextUtils.isEmpty(posId)) {
                    listener.onNoAD(new AdError(AdError.ERROR_NO_POS_ID, "广告位ID为空"));
                    return;
                }
                List<NativeExpressADView> views = new ArrayList<>();
                for (int i = 0; i < Math.max(1, count); i++) {
                    views.add(new NativeExpressADView(context, aspect(), listener));
                }
                listener.onADLoaded(views);
            }
        }, PlaceholderAdView.LOAD_DELAY);
    }

    /**
     * Height over width when both are given in dp; auto height gets 9:16.
     */
    private float aspect() {
        if (adSize != null && adSize.getWidth() > 0 && adSize.getHeight() > 0) {
            return (float) adSize.getHeight() / adSize.getWidth();
        }
        return 9f / 16f;
    }

    public interface NativeExpressADListener {
        void onNoAD(AdError error);

        void onADLoaded(List<NativeExpressADView> views);

        void onRenderFail(NativeExpressADView view);

        void onRenderSuccess(NativeExpressADView view);

        void onADExposure(NativeExpressADView view);

        void onADClicked(NativeExpressADView view);

        void onADClosed(NativeExpressADView view);

        void onADLeftApplication(NativeExpressADView view);
    }
}

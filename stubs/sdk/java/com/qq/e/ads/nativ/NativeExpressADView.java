// Stand-in for the Tencent GDT ad SDK (com.qq.e), which no registry serves: one express (feed) ad,
// a view the app adds where it wants. render() fills it; it reports exposure once on screen,
// clicks, and the close mark (onADClosed; the app removes the view).
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import adstub.PlaceholderAdView;

public class NativeExpressADView extends FrameLayout {
    private final float aspect;
    private final NativeExpressAD.NativeExpressADListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean destroyed;

    NativeExpressADView(Context context, float aspect, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.aspect = aspect;
        this.listener = listener;
    }

    public void render() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                removeAllViews();
                PlaceholderAdView ad = new PlaceholderAdView(getContext(), aspect, 0xFFECECEC);
                ad.setCorner("×", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onADClosed(NativeExpressADView.this);
                    }
                });
                ad.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onADClicked(NativeExpressADView.this);
                    }
                });
                ad.setOnShown(new Runnable() {
                    @Override
                    public void run() {
                        if (!destroyed) {
                            listener.onADExposure(NativeExpressADView.this);
                        }
                    }
                });
                addView(ad, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                listener.onRenderSuccess(NativeExpressADView.this);
            }
        });
    }

    public void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        removeAllViews();
    }
}

// Stand-in for the Pangle / Toutiao ad SDK (com.bytedance.sdk.openadsdk), which no registry serves:
// the placeholder ads behind the SDK's interfaces. No network: a load answers on the main thread
// after LOAD_DELAY, and each ad is a solid colour block reading "广告" whose show, click, close and
// countdown fire the callbacks the SDK would.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

final class Placeholders {
    static final long LOAD_DELAY = 300;
    static final int COLOR = 0xFFE3EAF5;
    static final int ERROR_BAD_CODE_ID = 40006;

    private Placeholders() {
    }

    static final class Manager implements TTAdManager {
        @Override
        public TTAdNative createAdNative(Context context) {
            return new Loader(context);
        }
    }

    static final class Loader implements TTAdNative {
        private final Context context;
        private final Handler handler = new Handler(Looper.getMainLooper());

        Loader(Context context) {
            this.context = context;
        }

        @Override
        public void loadBannerExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
            loadExpress(adSlot, listener);
        }

        @Override
        public void loadNativeExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
            loadExpress(adSlot, listener);
        }

        private void loadExpress(final AdSlot slot, final NativeExpressAdListener listener) {
            if (listener == null) {
                return;
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (slot == null || TextUtils.isEmpty(slot.getCodeId())) {
                        listener.onError(ERROR_BAD_CODE_ID, "代码位ID不合法");
                        return;
                    }
                    List<TTNativeExpressAd> ads = new ArrayList<>();
                    for (int i = 0; i < Math.max(1, slot.getAdCount()); i++) {
                        ads.add(new ExpressAd(context, slot));
                    }
                    listener.onNativeExpressAdLoad(ads);
                }
            }, LOAD_DELAY);
        }

        @Override
        public void loadSplashAd(final AdSlot slot, final SplashAdListener listener, int timeout) {
            if (listener == null) {
                return;
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (slot == null || TextUtils.isEmpty(slot.getCodeId())) {
                        listener.onError(ERROR_BAD_CODE_ID, "代码位ID不合法");
                        return;
                    }
                    listener.onSplashAdLoad(new SplashAd(context));
                }
            }, LOAD_DELAY);
        }
    }

    static final class ExpressAd implements TTNativeExpressAd {
        private final Context context;
        private final AdSlot slot;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private ExpressAdInteractionListener listener;
        private TTAdDislike.DislikeInteractionCallback dislikeCallback;
        private Activity dislikeActivity;
        private AdBlockView view;
        private boolean destroyed;

        ExpressAd(Context context, AdSlot slot) {
            this.context = context;
            this.slot = slot;
        }

        /**
         * Height over width from the accepted size; a feed without a height gets 9:16.
         */
        private float aspect() {
            float w = slot.getExpressViewAcceptedWidth();
            float h = slot.getExpressViewAcceptedHeight();
            return w > 0 && h > 0 ? h / w : 9f / 16f;
        }

        @Override
        public View getExpressAdView() {
            if (view == null) {
                view = new AdBlockView(context, aspect(), COLOR);
                view.setCorner("×", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dislike();
                    }
                });
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onAdClicked(v, INTERACTION_TYPE_BROWSER);
                        }
                    }
                });
                view.setOnShown(new Runnable() {
                    @Override
                    public void run() {
                        if (!destroyed && listener != null) {
                            listener.onAdShow(view, INTERACTION_TYPE_BROWSER);
                        }
                    }
                });
            }
            return view;
        }

        @Override
        public void render() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (destroyed || listener == null) {
                        return;
                    }
                    float width = slot.getExpressViewAcceptedWidth();
                    listener.onRenderSuccess(getExpressAdView(), width, width * aspect());
                }
            });
        }

        @Override
        public void setSlideIntervalTime(int intervalMs) {
            // One placeholder, nothing to rotate.
        }

        @Override
        public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
            this.listener = listener;
        }

        @Override
        public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
            this.dislikeActivity = activity;
            this.dislikeCallback = callback;
        }

        @Override
        public void destroy() {
            destroyed = true;
            handler.removeCallbacksAndMessages(null);
            listener = null;
        }

        /**
         * Offers the reasons in a list; without a callback the close mark just removes the ad.
         */
        private void dislike() {
            final TTAdDislike.DislikeInteractionCallback callback = dislikeCallback;
            if (callback == null) {
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                return;
            }
            if (dislikeActivity == null || dislikeActivity.isFinishing()) {
                callback.onSelected(0, "不感兴趣", false);
                return;
            }
            final String[] reasons = {"不感兴趣", "内容重复", "内容质量差"};
            new AlertDialog.Builder(dislikeActivity)
                    .setTitle("选择不感兴趣的原因")
                    .setItems(reasons, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.onSelected(which, reasons[which], false);
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            callback.onCancel();
                        }
                    })
                    .show();
            callback.onShow();
        }
    }

    static final class SplashAd implements TTSplashAd {
        private static final int SECONDS = 5;
        private final Context context;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private AdInteractionListener listener;
        private AdBlockView view;
        private boolean sdkCountdown = true;
        private int secondsLeft = SECONDS;
        private boolean ended;

        SplashAd(Context context) {
            this.context = context;
        }

        @Override
        public View getSplashView() {
            if (view == null) {
                view = new AdBlockView(context, 0, COLOR);
                if (sdkCountdown) {
                    view.setCorner("跳过 " + secondsLeft, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            end();
                            if (listener != null) {
                                listener.onAdSkip();
                            }
                        }
                    });
                }
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onAdClicked(v, getInteractionType());
                        }
                    }
                });
                view.setOnShown(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onAdShow(view, getInteractionType());
                        }
                        if (sdkCountdown) {
                            handler.postDelayed(tick, 1000);
                        }
                    }
                });
            }
            return view;
        }

        private final Runnable tick = new Runnable() {
            @Override
            public void run() {
                if (ended) {
                    return;
                }
                secondsLeft--;
                if (secondsLeft > 0) {
                    view.setCorner("跳过 " + secondsLeft, null);
                    handler.postDelayed(this, 1000);
                } else {
                    end();
                    if (listener != null) {
                        listener.onAdTimeOver();
                    }
                }
            }
        };

        private void end() {
            ended = true;
            handler.removeCallbacks(tick);
        }

        @Override
        public void setSplashInteractionListener(AdInteractionListener listener) {
            this.listener = listener;
        }

        /**
         * The app counts down and closes the ad itself; no skip mark, no onAdTimeOver.
         */
        @Override
        public void setNotAllowSdkCountdown() {
            sdkCountdown = false;
            if (view != null) {
                view.setCorner(null, null);
            }
        }

        @Override
        public int getInteractionType() {
            return TTNativeExpressAd.INTERACTION_TYPE_BROWSER;
        }
    }

    /**
     * The placeholder: a solid block with "广告" in the middle and an optional corner text (close
     * mark or skip countdown). aspect is height over width; 0 takes the size the parent gives. It
     * runs onShown once, on its first attach to a window.
     */
    static final class AdBlockView extends FrameLayout {
        private final float aspect;
        private final TextView corner;
        private Runnable onShown;
        private boolean shown;

        AdBlockView(Context context, float aspect, int color) {
            super(context);
            this.aspect = aspect;
            setBackgroundColor(color);
            TextView label = new TextView(context);
            label.setText("广告");
            label.setTextColor(0xFF777777);
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            corner = new TextView(context);
            corner.setTextColor(0xFF777777);
            corner.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            int pad = Math.round(8 * context.getResources().getDisplayMetrics().density);
            corner.setPadding(pad, pad / 2, pad, pad / 2);
            corner.setVisibility(GONE);
            addView(corner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        }

        /**
         * Null text hides the corner; a null listener keeps the one set before.
         */
        void setCorner(String text, OnClickListener listener) {
            corner.setText(text);
            corner.setVisibility(text == null ? GONE : VISIBLE);
            if (listener != null) {
                corner.setOnClickListener(listener);
            }
        }

        void setOnShown(Runnable onShown) {
            this.onShown = onShown;
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            if (!shown && onShown != null) {
                shown = true;
                post(onShown);
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            if (aspect > 0 && MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) {
                // Sized for the full width, as an express ad is: it takes all the width it is offered.
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY);
            }
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            if (aspect > 0 && heightMode != MeasureSpec.EXACTLY) {
                int height = Math.round(MeasureSpec.getSize(widthMeasureSpec) * aspect);
                if (heightMode == MeasureSpec.AT_MOST) {
                    height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
                }
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}

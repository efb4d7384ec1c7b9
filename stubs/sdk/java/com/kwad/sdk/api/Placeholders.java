// Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api), which no registry serves: the placeholder
// ads behind the SDK's interfaces. No network: a load answers on the main thread after LOAD_DELAY,
// and each ad is a solid colour block reading "广告" whose show, click, close and countdown fire
// the callbacks the SDK would.
package com.kwad.sdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

final class Placeholders {
    static final long LOAD_DELAY = 300;
    static final int COLOR = 0xFFF6EDE4;
    static final int ERROR_BAD_POS_ID = 40003;

    private Placeholders() {
    }

    static final class Loader implements KsLoadManager {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void loadSplashScreenAd(final KsScene scene, final SplashScreenAdListener listener) {
            if (listener == null) {
                return;
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (scene == null || scene.getPosId() <= 0) {
                        listener.onError(ERROR_BAD_POS_ID, "广告位ID不合法");
                        return;
                    }
                    listener.onRequestResult(1);
                    listener.onSplashScreenAdLoad(new SplashAd());
                }
            }, LOAD_DELAY);
        }

        @Override
        public void loadFeedAd(final KsScene scene, final FeedAdListener listener) {
            if (listener == null) {
                return;
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (scene == null || scene.getPosId() <= 0) {
                        listener.onError(ERROR_BAD_POS_ID, "广告位ID不合法");
                        return;
                    }
                    List<KsFeedAd> ads = new ArrayList<>();
                    for (int i = 0; i < Math.max(1, scene.getAdNum()); i++) {
                        ads.add(new FeedAd());
                    }
                    listener.onFeedAdLoad(ads);
                }
            }, LOAD_DELAY);
        }
    }

    static final class SplashAd implements KsSplashScreenAd {
        private static final int SECONDS = 5;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private int secondsLeft = SECONDS;
        private boolean ended;

        @Override
        public View getView(Context context, final SplashScreenAdInteractionListener listener) {
            final AdBlockView view = new AdBlockView(context, 0);
            final Runnable tick = new Runnable() {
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
                        ended = true;
                        if (listener != null) {
                            listener.onAdShowEnd();
                        }
                    }
                }
            };
            view.setCorner("跳过 " + secondsLeft, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ended) {
                        return;
                    }
                    ended = true;
                    handler.removeCallbacks(tick);
                    if (listener != null) {
                        listener.onSkippedAd();
                    }
                }
            });
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAdClicked();
                    }
                }
            });
            view.setOnShown(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onAdShowStart();
                    }
                    handler.postDelayed(tick, 1000);
                }
            });
            return view;
        }
    }

    static final class FeedAd implements KsFeedAd {
        private AdInteractionListener listener;
        private AdBlockView view;

        @Override
        public View getFeedView(Context context) {
            if (view == null) {
                view = new AdBlockView(context, 9f / 16f);
                view.setCorner("×", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onDislikeClicked();
                        }
                    }
                });
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onAdClicked();
                        }
                    }
                });
                view.setOnShown(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onAdShow();
                        }
                    }
                });
            }
            return view;
        }

        @Override
        public void setAdInteractionListener(AdInteractionListener listener) {
            this.listener = listener;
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

        AdBlockView(Context context, float aspect) {
            super(context);
            this.aspect = aspect;
            setBackgroundColor(COLOR);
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

// Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api), which no registry serves: the placeholder
// ads behind the SDK's interfaces. No network: a load answers on the main thread after LOAD_DELAY,
// and each ad is a solid colour block reading "广告" whose show, click, close and countdown fire
// the callbacks the SDK would.
package com.kwad.sdk.api;

import adstub.PlaceholderAdView;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Splash and feed loads here never fail except when the scene is null or its position id is not
 * positive, which answers onError with ERROR_BAD_POS_ID, unlike the real SDK, which fetches ads
 * from its servers and can report other errors or no fill. A splash ad counts down five one-second
 * ticks itself, and skipping cancels the pending tick so that onAdShowEnd and onSkippedAd cannot
 * both fire.
 */
final class Placeholders {
    static final long LOAD_DELAY = PlaceholderAdView.LOAD_DELAY;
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
            final PlaceholderAdView view = new PlaceholderAdView(context, 0, COLOR);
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
        private PlaceholderAdView view;

        @Override
        public View getFeedView(Context context) {
            if (view == null) {
                view = new PlaceholderAdView(context, 9f / 16f, COLOR);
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

}

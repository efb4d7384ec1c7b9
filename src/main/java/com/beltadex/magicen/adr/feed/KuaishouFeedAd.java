/*
 * Loads one Kuaishou feed ad for the item's position id and puts its view in the container. load
 * parses the id and asks the SDK's load manager. The load callback then reports onADReceive, wires
 * the click, show and dislike callbacks to the listener, and adds the feed view. A bad id, an SDK
 * error, an empty list or a missing view each go to loadBackup. Every callback checks the
 * destroyed flag on entry, so after destroy none of them touch the listener or the container.
 */
package com.beltadex.magicen.adr.feed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.beltadex.magicen.adr.ad.AdFactory;
import com.beltadex.magicen.adr.ad.AdListener;
import com.beltadex.magicen.adr.ad.BaseAd;
import com.beltadex.magicen.adr.model.advert.AdvertItem;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsFeedAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;

import java.util.List;

/**
 * Kuaishou feed ad, rendered into the container (a banner carousel page).
 */
public class KuaishouFeedAd extends BaseAd {

    /**
     * Set only once a load returns a non-empty list; destroy uses it to drop the interaction
     * listener, so it stays null when no ad arrived.
     */
    private KsFeedAd ksFeedAd;
    private boolean destroyed;
    protected BaseAd backupAd;

    public KuaishouFeedAd(Activity activity, ViewGroup container, AdvertItem item, AdListener listener) {
        super(activity, container, item, listener);
    }

    /**
     * Requests a single ad, so only adList.get(0) is ever used.
     */
    @Override
    public void load() {
        // 快手的广告位ID是数字，不是数字的当作无广告
        long posId;
        try {
            // A non-numeric id such as "abc" throws here and goes straight to loadBackup without
            // any SDK request.
            posId = Long.parseLong(item.getPosId());
        } catch (NumberFormatException e) {
            loadBackup();
            return;
        }
        KsScene scene = new KsScene.Builder(posId).adNum(1).build();
        // The SDK answers later, and destroy may run before it does, hence the destroyed checks
        // inside both callbacks.
        KsAdSDK.getLoadManager().loadFeedAd(scene, new KsLoadManager.FeedAdListener() {
            @Override
            public void onError(int code, String msg) {
                if(!destroyed) {
                    loadBackup();
                }
            }

            @Override
            public void onFeedAdLoad(List<KsFeedAd> adList) {
                if(destroyed) {
                    return;
                }
                if(adList == null || adList.isEmpty()) {
                    loadBackup();
                    return;
                }
                if(listener != null) {
                    listener.onADReceive();
                }
                // Any further entries in the list are ignored.
                ksFeedAd = adList.get(0);
                ksFeedAd.setAdInteractionListener(new KsFeedAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked() {
                        if(!destroyed && listener != null) {
                            listener.onAdClicked();
                        }
                    }

                    @Override
                    public void onAdShow() {
                        if(!destroyed && listener != null) {
                            listener.onADExposure();
                        }
                    }

                    /**
                     * The close mark removes the ad and reports it as closed.
                     */
                    @Override
                    public void onDislikeClicked() {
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
                });
                View view = ksFeedAd.getFeedView(activity);
                // onADReceive has already been reported at this point, before the view is known to
                // exist.
                if(view == null) {
                    loadBackup();
                    return;
                }
                if(container.getVisibility() != View.VISIBLE) {
                    container.setVisibility(View.VISIBLE);
                }
                if(container.getChildCount() > 0) {
                    container.removeAllViews();
                }
                // addView throws IllegalStateException for a view that still has a parent, so the
                // view is detached first.
                if(view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                container.addView(view, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        });
    }

    /**
     * The SDK has no release call for a feed ad; its callbacks are dropped from here on.
     */
    @Override
    public void destroy() {
        // The flag is set first so any callback still in flight returns early.
        destroyed = true;
        if(ksFeedAd != null) {
            ksFeedAd.setAdInteractionListener(null);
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

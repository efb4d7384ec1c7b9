// Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api), which no registry serves: one feed ad. Its
// view reports onAdShow once on screen, onAdClicked on a tap and onDislikeClicked on its close mark
// (the app removes the view).
package com.kwad.sdk.api;

import android.content.Context;
import android.view.View;

public interface KsFeedAd {
    View getFeedView(Context context);

    void setAdInteractionListener(AdInteractionListener listener);

    interface AdInteractionListener {
        void onAdClicked();

        void onAdShow();

        void onDislikeClicked();
    }
}

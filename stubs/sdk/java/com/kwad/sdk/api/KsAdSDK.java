// Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api), which no registry serves: the offline set-up
// and the entry to the loader. Every ad is a plain placeholder (see Placeholders); nothing goes
// over the network.
package com.kwad.sdk.api;

import android.content.Context;

public final class KsAdSDK {
    private static KsLoadManager loadManager;

    private KsAdSDK() {
    }

    public static boolean init(Context context, SdkConfig sdkConfig) {
        return true;
    }

    public static synchronized KsLoadManager getLoadManager() {
        if (loadManager == null) {
            loadManager = new Placeholders.Loader();
        }
        return loadManager;
    }
}

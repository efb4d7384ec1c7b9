// Stand-in for the Tencent GDT ad SDK (com.qq.e), which no registry serves: the offline set-up.
// Every ad is a plain placeholder (PlaceholderAdView); nothing goes over the network.
package com.qq.e.comm.managers;

import android.content.Context;

public final class GDTAdSdk {
    private GDTAdSdk() {
    }

    public static void init(Context context, String appId) {
    }
}

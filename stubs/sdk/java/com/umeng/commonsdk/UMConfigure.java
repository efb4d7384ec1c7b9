// Stand-in for the Umeng common SDK (com.umeng.commonsdk): the served jar's bytecode does not pass
// the verifier under Robolectric, the app's Android host here. Initialisation is only noted; there
// is no service to report to.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {
    public static void init(Context context, int deviceType, String pushSecret) {
        Log.i("UMConfigure", "init, device type " + deviceType);
    }
}

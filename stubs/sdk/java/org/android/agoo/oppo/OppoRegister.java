// Stand-in for the Umeng vendor push channel for OPPO phones (org.android.agoo.oppo), which no
// registry serves. The real registrar only acts on that maker's phones; so does this one, and
// offline it has nothing to register with, so it logs and returns.
package org.android.agoo.oppo;

import android.content.Context;
import android.os.Build;
import android.util.Log;

public class OppoRegister {
    private static final String TAG = "UmengPush";

    public static void register(Context context, String appKey, String appSecret) {
        if (context == null) {
            return;
        }
        if (!isBrand("oppo,oneplus,realme")) {
            Log.i(TAG, "OPPO push channel skipped: device is " + Build.MANUFACTURER);
            return;
        }
        Log.i(TAG, "OPPO push channel registered for " + context.getPackageName());
    }

    private static boolean isBrand(String brands) {
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
        for (String brand : brands.split(",")) {
            if (maker.contains(brand)) {
                return true;
            }
        }
        return false;
    }
}

// Stand-in for the Umeng vendor push channel for Meizu phones (org.android.agoo.mezu), which no
// registry serves. The real registrar only acts on that maker's phones; so does this one, and
// offline it has nothing to register with, so it logs and returns.
package org.android.agoo.mezu;

import android.content.Context;
import android.os.Build;
import android.util.Log;

public class MeizuRegister {
    private static final String TAG = "UmengPush";

    public static void register(Context context, String appId, String appKey) {
        if (context == null) {
            return;
        }
        if (!isBrand("meizu")) {
            Log.i(TAG, "Meizu push channel skipped: device is " + Build.MANUFACTURER);
            return;
        }
        Log.i(TAG, "Meizu push channel registered for " + context.getPackageName());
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

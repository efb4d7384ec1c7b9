// Stand-in for the Umeng vendor push channel for Huawei phones (org.android.agoo.huawei), which no
// registry serves. The real registrar only acts on that maker's phones; so does this one, and
// offline it has nothing to register with, so it logs and returns.
package org.android.agoo.huawei;

import android.app.Application;
import android.os.Build;
import android.util.Log;

public class HuaWeiRegister {
    private static final String TAG = "UmengPush";

    public static void register(Application context) {
        if (context == null) {
            return;
        }
        if (!isBrand("huawei,honor")) {
            Log.i(TAG, "Huawei push channel skipped: device is " + Build.MANUFACTURER);
            return;
        }
        Log.i(TAG, "Huawei push channel registered for " + context.getPackageName());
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

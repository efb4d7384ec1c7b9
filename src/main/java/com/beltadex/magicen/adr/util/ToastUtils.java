/*
 * Shows toasts through one static Toast. Each new message cancels the previous one first, so rapid
 * calls replace rather than queue. A null context or empty text shows nothing.
 */
package com.beltadex.magicen.adr.util;

import android.content.Context;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Toast 提示，复用同一个 Toast 避免堆叠
 */
public final class ToastUtils {
    private static Toast toast;

    private ToastUtils() {
    }

    public static void showToast(Context context, String text, int duration) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        if (toast != null) {
            toast.cancel();
        }
        // The application context keeps the stored Toast from holding on to an activity.
        toast = Toast.makeText(context.getApplicationContext(), text, duration);
        toast.show();
    }

    public static void showToastResId(Context context, @StringRes int resId, int duration) {
        if (context == null) {
            return;
        }
        showToast(context, context.getString(resId), duration);
    }
}

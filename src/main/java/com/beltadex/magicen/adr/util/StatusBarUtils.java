/*
 * Adjusts the status bar of an activity's window. setStatusBarColor either paints the bar a solid
 * color or makes it transparent with content drawn beneath it, and setLightMode switches the icons
 * between dark and light. Both read the decor view's current system UI flags and change only their
 * own bits, so they can be called in either order without undoing each other.
 */
package com.beltadex.magicen.adr.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏颜色、透明和图标深浅
 */
public final class StatusBarUtils {

    private StatusBarUtils() {
    }

    /**
     * 设置状态栏颜色，transparent 时内容延伸到状态栏下
     *
     * @return 是否已设置（API 21 起）
     */
    public static boolean setStatusBarColor(Activity activity, boolean transparent, @ColorInt int color) {
        // Below API 21 the window cannot color the status bar, so nothing changes and false tells
        // the caller.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        Window window = activity.getWindow();
        // A translucent status flag would override setStatusBarColor, so it is cleared before the
        // window is told to draw the bar background itself.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (transparent) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            // Only fullscreen layout is removed, so content starts below the bar again;
            // LAYOUT_STABLE stays set.
            flags &= ~View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            window.setStatusBarColor(color);
        }
        decor.setSystemUiVisibility(flags);
        return true;
    }

    /**
     * light 为 true 时状态栏图标为深色（API 23 起）
     */
    public static void setLightMode(Activity activity, boolean light) {
        // The light status bar flag exists from API 23; earlier versions keep their default icons.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (light) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }
}

/*
 * Counts every touch passed to recordTouch in one static total; the event itself is never read.
 */
package com.beltadex.magicen.adr.ad.helper;

import android.view.MotionEvent;

/**
 * 统计本次进程内的点击次数，用于好评提示
 */
public final class AdClickHelper {
    public static int clickCount;

    private AdClickHelper() {
    }

    public static void recordTouch(MotionEvent ev) {
        clickCount++;
    }
}

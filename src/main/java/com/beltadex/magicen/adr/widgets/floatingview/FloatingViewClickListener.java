/*
 * Callback that FloatingMagnetView calls with itself when a touch ends without a drag.
 */
package com.beltadex.magicen.adr.widgets.floatingview;

/**
 * 悬浮窗点击
 */
public interface FloatingViewClickListener {
    void onClick(FloatingMagnetView view);
}

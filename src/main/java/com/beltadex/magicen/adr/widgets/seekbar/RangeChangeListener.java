/*
 * Callbacks from RangeSeekBar: onRangeChanged on each value change from setProgress or dragging,
 * and start and stop calls around a touch drag.
 */
package com.beltadex.magicen.adr.widgets.seekbar;

/**
 * RangeSeekBar的数值变化回调。单滑块时leftValue与rightValue相同，isLeft恒为true。
 */
public interface RangeChangeListener {

    /**
     * @param isFromUser 拖动产生为true，setProgress产生为false
     */
    void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser);

    void onStartTrackingTouch(RangeSeekBar view, boolean isLeft);

    void onStopTrackingTouch(RangeSeekBar view, boolean isLeft);
}

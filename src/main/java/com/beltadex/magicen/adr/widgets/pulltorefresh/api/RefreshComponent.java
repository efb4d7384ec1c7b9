package com.beltadex.magicen.adr.widgets.pulltorefresh.api;

import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.view.View;

import com.beltadex.magicen.adr.widgets.pulltorefresh.constant.RefreshState;
import com.beltadex.magicen.adr.widgets.pulltorefresh.constant.SpinnerStyle;

/**
 * What a refresh layout calls on its header and footer. height is the component's height and
 * maxDragHeight the farthest the layout can be pulled, both in pixels.
 */
public interface RefreshComponent {

    /** The view the layout adds and moves. */
    @NonNull
    View getView();

    @NonNull
    SpinnerStyle getSpinnerStyle();

    @Deprecated
    void setPrimaryColors(@ColorInt int... colors);

    /** Called once the layout has measured the component. */
    void onInitialized(@NonNull RefreshKernel kernel, int height, int maxDragHeight);

    /**
     * The layout moved: offset is how far the component is shown, percent = offset / height.
     * isDragging is true while the finger moves it, false while it animates.
     */
    void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight);

    /** The user let go past the threshold (or the layout started the operation itself). */
    void onReleased(@NonNull RefreshLayout refreshLayout, int height, int maxDragHeight);

    /** The refresh or load is running: start the animation. */
    void onStartAnimator(@NonNull RefreshLayout refreshLayout, int height, int maxDragHeight);

    /** The refresh or load ended; returns how many ms the finished look stays before closing. */
    int onFinish(@NonNull RefreshLayout refreshLayout, boolean success);

    void onHorizontalDrag(float percentX, int offsetX, int offsetMax);

    boolean isSupportHorizontalDrag();

    /** Every state change of the layout, for headers and footers alike. */
    void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState);
}

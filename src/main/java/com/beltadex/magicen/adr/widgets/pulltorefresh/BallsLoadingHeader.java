/*
 * A pull-to-refresh header that centres a BallsLoadingView and maps the refresh callbacks onto it.
 * The drag percent spreads the balls, the start of a refresh begins the loop, and the finish stops
 * it. The latest refresh state is kept, so dragging during a refresh leaves the animation alone.
 */
package com.beltadex.magicen.adr.widgets.pulltorefresh;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.beltadex.magicen.adr.widgets.loadingview.BallsLoadingView;
import com.beltadex.magicen.adr.widgets.pulltorefresh.api.RefreshHeader;
import com.beltadex.magicen.adr.widgets.pulltorefresh.api.RefreshLayout;
import com.beltadex.magicen.adr.widgets.pulltorefresh.constant.RefreshState;
import com.beltadex.magicen.adr.widgets.pulltorefresh.constant.SpinnerStyle;

public class BallsLoadingHeader extends InternalAbstract implements RefreshHeader {
    protected RefreshState state;
    private BallsLoadingView ballsView;

    public BallsLoadingHeader(Context context) {
        this(context, null);
    }

    public BallsLoadingHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BallsLoadingHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Setting Translate here makes getSpinnerStyle return it without looking at any layout
        // params.
        this.spinnerStyle = SpinnerStyle.Translate;

        BallsLoadingView ballsView = this.ballsView = new BallsLoadingView(context);

        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_IN_PARENT);
        addView(ballsView, lp);
    }

    @Override
    public int onFinish(@NonNull RefreshLayout layout, boolean success) {
        // Stopping also resets the balls; the return value comes from the base class, which gives
        // 0 when there is no delegate.
        if (ballsView != null)
            ballsView.stopAnimator();
        return super.onFinish(layout, success);
    }

    @Override
    public void onStartAnimator(@NonNull RefreshLayout refreshLayout, int height, int maxDragHeight) {
        super.onStartAnimator(refreshLayout, height, maxDragHeight);
        if (ballsView != null)
            ballsView.startAnimator();
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        // The state is only recorded, not passed to the base class.
        state = newState;
    }


    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
        super.onMoving(isDragging, percent, offset, height, maxDragHeight);
        // While refreshing, the balls are already animating, so drag progress is ignored;
        // setPullProgress also drops any percent above 1.
        if (isDragging && state != RefreshState.Refreshing) {
            ballsView.setPullProgress(percent);
        }
    }
}

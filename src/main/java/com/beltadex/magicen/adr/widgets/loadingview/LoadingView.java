/*
 * A white overlay that shows one of three states using its inflated children: animated balls with
 * a message, an error image whose tap retries, or an empty image. Each show method stops the balls
 * first, so the animation runs only in the loading state. Every visibility change goes through an
 * alpha animator, and the real visibility is set only when that animator ends.
 */
package com.beltadex.magicen.adr.widgets.loadingview;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yaoniu.movieen.R;

public class LoadingView extends RelativeLayout {

    private BallsLoadingView ballsView;
    private TextView messageView;
    private ImageView swapView;
    private ObjectAnimator fadeAnimator;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.WHITE);
        // The layout is inflated into this view itself, so the ids found below are its own
        // children.
        inflate(context, R.layout.layout_loading_view, this);

        swapView = findViewById(R.id.swap_view);
        ballsView = findViewById(R.id.loadingView);
        messageView = findViewById(R.id.loading_message);
    }

    public void showLoading() {
        String message = getResources().getString(R.string.loading_message);
        showLoadingMessage(message);
    }

    public void showLoadingMessage(String message) {
        // Drops any retry listener left by showError, so a tap during loading does nothing.
        setOnClickListener(null);
        swapView.setVisibility(GONE);
        ballsView.setVisibility(VISIBLE);
        messageView.setText(message);

        // Stopping before starting resets the balls and restarts the cycle from its beginning,
        // even if it was already running.
        stopBallsAnimation();
        ballsView.startAnimator();
        setVisibility(VISIBLE);
    }

    public void hide() {
        stopBallsAnimation();
        setVisibility(GONE);
    }

    public void showErrorResource(@StringRes int resId, final OnClickListener listener){
        String message = getContext().getString(resId);
        showError(message, listener);
    }

    public void showError(String message, final OnClickListener listener){
        stopBallsAnimation();

        ballsView.setVisibility(GONE);
        swapView.setVisibility(VISIBLE);
        swapView.setImageResource(R.drawable.ic_page_error);

        messageView.setText(message);

        // The listener removes itself first so a second tap cannot retry twice, and loading is
        // shown before the caller's listener runs.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setOnClickListener(null);
                showLoading();
                listener.onClick(v);
            }
        });

        setVisibility(VISIBLE);
    }

    public void setEmpty(@StringRes int resId) {
        String message = getContext().getString(resId);
        setEmpty(message);
    }

    public void setEmpty(String message){
        stopBallsAnimation();
        ballsView.setVisibility(GONE);

        swapView.setVisibility(VISIBLE);
        swapView.setImageResource(R.drawable.ic_page_empty);

        messageView.setText(message);

        setVisibility(VISIBLE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Detaching stops the balls so the endless animator does not keep running after the view
        // is gone.
        stopBallsAnimation();
    }

    private void stopBallsAnimation() {
        if (ballsView != null) {
            ballsView.stopAnimator();
        }
    }

    /**
     * Showing jumps from alpha 0 to 1 with duration 0, and hiding fades from 1 to 0 over 300 ms.
     * The requested visibility reaches the framework only in onAnimationEnd, so a hidden view
     * stays laid out until the fade ends.
     */
    @Override
    public void setVisibility(final int visibility) {
        final float fromAlpha;
        final float toAlpha;
        final int duration;

        if (visibility == VISIBLE) {
            fromAlpha = 0;
            toAlpha = 1;
            duration = 0;
        } else {
            fromAlpha = 1;
            toAlpha = 0;
            duration = 300;
        }

        // A fade still running is dropped first, so it cannot end later and undo this change.
        if (fadeAnimator != null) {
            fadeAnimator.removeAllListeners();
            fadeAnimator.cancel();
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, ALPHA, fromAlpha, toAlpha);
        fadeAnimator = animator;
        animator.setDuration(duration);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Calls the parent method directly, because this.setVisibility would only start
                // another fade.
                LoadingView.super.setVisibility(visibility);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }
}

/*
 * A load-more footer with a line of text and a spinning progress image. Release starts the spinner
 * through onStartAnimator, and a change to a loading state sets the loading text. onFinish shows
 * the success or failure text and hides the spinner, while setLoadMoreWithFail instead installs a
 * tap-to-retry listener. After setNoMoreData(true) these updates are skipped and the text keeps
 * the no-more-data message.
 */
package com.beltadex.magicen.adr.widgets.pulltorefresh;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltadex.magicen.adr.widgets.pulltorefresh.api.RefreshFooter;
import com.beltadex.magicen.adr.widgets.pulltorefresh.api.RefreshLayout;
import com.beltadex.magicen.adr.widgets.pulltorefresh.constant.RefreshState;
import com.beltadex.magicen.adr.widgets.pulltorefresh.constant.SpinnerStyle;
import com.yaoniu.movieen.R;

public class LoadMoreFooter extends InternalAbstract implements RefreshFooter {

    private TextView footerText;
    private ImageView progressView;

    /**
     * While true, the progress and text updates from loading callbacks are ignored.
     */
    protected boolean noMoreData = false;

    public LoadMoreFooter(@NonNull Context context) {
        this(context, null);
    }

    public LoadMoreFooter(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadMoreFooter(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        spinnerStyle = SpinnerStyle.Translate;

        LayoutInflater.from(context).inflate(R.layout.layout_load_more, this, true);

        this.footerText = findViewById(R.id.footer_content);
        ImageView progressView = this.progressView = findViewById(R.id.footer_progress);
        // Linear timing for the fallback rotation used when the drawable is not Animatable.
        progressView.animate().setInterpolator(new LinearInterpolator());
        ProgressDrawable drawable = new ProgressDrawable();
        drawable.setColor(0xff666666);
        this.progressView.setImageDrawable(drawable);
        // Hidden until a load starts.
        this.progressView.setVisibility(GONE);
    }

    @Override
    public void onReleased(@NonNull RefreshLayout refreshLayout, int height, int extendHeight) {
        // Release starts the spinner at once; there is no separate release step.
        onStartAnimator(refreshLayout, height, extendHeight);
    }

    @Override
    public void onStartAnimator(@NonNull RefreshLayout layout, int height, int extendHeight) {
        // The visibility check keeps a second call from restarting a spinner that is already
        // shown. The fallback turns 36000 degrees over 100000 ms, which is 360 degrees per second
        // for about 100 turns.
        if (!noMoreData && progressView.getVisibility() != VISIBLE) {
            progressView.setVisibility(VISIBLE);

            Drawable drawable = progressView.getDrawable();
            if (drawable instanceof Animatable) {
                ((Animatable)drawable).start();
            } else {
                progressView.animate().rotation(36000).setDuration(100000);
            }
        }
    }

    @Override
    public int onFinish(@NonNull RefreshLayout layout, boolean success) {
        if (!noMoreData) {
            footerText.setText(success ? R.string.footer_finish : R.string.footer_failed);

            ImageView progressView = this.progressView;

            Drawable drawable = progressView.getDrawable();
            if (drawable instanceof Animatable) {
                if (((Animatable)drawable).isRunning()) {
                    ((Animatable)drawable).stop();
                }
            } else {
                // A zero-duration rotation back to 0 ends the fallback spin.
                progressView.animate().rotation(0).setDuration(0);
            }
            progressView.setVisibility(GONE);
        }
        // Returns what the base class returns, which is 0 without a delegate.
        return super.onFinish(layout, success);
    }

    @Override
    public boolean setNoMoreData(boolean noMoreData) {
        // Only a change does anything; turning the flag off leaves the no-more-data text until a
        // later state change or finish rewrites it. It always returns true.
        if (this.noMoreData != noMoreData) {
            this.noMoreData = noMoreData;
            if (noMoreData) {
                this.progressView.setVisibility(GONE);
                this.footerText.setText(R.string.footer_nothing);
                this.setOnClickListener(null);
            }
        }
        return true;
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        // The base class forwards to any delegate; a loading state then clears a retry listener,
        // so a tap during loading is not treated as a retry.
        super.onStateChanged(refreshLayout, oldState, newState);
        if (!noMoreData) {
            switch (newState) {
                case Loading:
                case LoadReleased:
                    this.footerText.setText(R.string.footer_loading);
                    this.setOnClickListener(null);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void setLoadMoreWithFail(final OnClickListener onClickListener) {
        // Shows the failure text and turns the whole footer into a retry button with the given
        // listener; it stays until a loading state or setNoMoreData(true) removes it.
        if (!noMoreData) {
            ImageView progressView = this.progressView;
            progressView.setVisibility(GONE);
            footerText.setText(R.string.footer_failed);
            setOnClickListener(onClickListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The ViewPropertyAnimator is cancelled only on API 14 and up; both kinds of spinner are
        // stopped so nothing keeps animating after detach.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            progressView.animate().cancel();
        }
        Drawable drawable = progressView.getDrawable();

        if (drawable instanceof Animatable && ((Animatable)drawable).isRunning()) {
            ((Animatable)drawable).stop();
        }
    }
}

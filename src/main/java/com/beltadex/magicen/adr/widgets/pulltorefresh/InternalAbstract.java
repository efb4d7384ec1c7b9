/*
 * Base for refresh headers and footers that either act as the component themselves or pass calls
 * to another RefreshComponent held in delegate, optionally around a contentView. The callbacks
 * forward only when delegate is set and is not this object, which keeps a component that delegates
 * to itself from recursing forever. With no delegate the callbacks do nothing and the queries
 * return neutral defaults. Subclasses either set spinnerStyle directly or let getSpinnerStyle work
 * it out and store it.
 */
package com.beltadex.magicen.adr.widgets.pulltorefresh;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.beltadex.magicen.adr.widgets.pulltorefresh.api.RefreshComponent;
import com.beltadex.magicen.adr.widgets.pulltorefresh.api.RefreshFooter;
import com.beltadex.magicen.adr.widgets.pulltorefresh.api.RefreshHeader;
import com.beltadex.magicen.adr.widgets.pulltorefresh.api.RefreshKernel;
import com.beltadex.magicen.adr.widgets.pulltorefresh.api.RefreshLayout;
import com.beltadex.magicen.adr.widgets.pulltorefresh.constant.RefreshState;
import com.beltadex.magicen.adr.widgets.pulltorefresh.constant.SpinnerStyle;
import com.beltadex.magicen.adr.widgets.pulltorefresh.impl.RefreshFooterWrapper;
import com.beltadex.magicen.adr.widgets.pulltorefresh.impl.RefreshHeaderWrapper;

public abstract class InternalAbstract extends RelativeLayout implements RefreshComponent {
    /**
     * The view that stands for this component when it wraps one; getView returns it in place of
     * this.
     */
    protected View contentView;
    protected SpinnerStyle spinnerStyle;
    /**
     * May be null or this, and both mean there is no forwarding.
     */
    protected RefreshComponent delegate;

    protected InternalAbstract(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return delegate!=null && delegate!=this && delegate.isSupportHorizontalDrag();
    }

    @Override
    public int onFinish(@NonNull RefreshLayout layout, boolean success) {
        if (delegate != null && delegate!=this) {
            return delegate.onFinish(layout, success);
        }
        // 0 when there is no delegate to ask.
        return 0;
    }

    @Override
    public void onHorizontalDrag(float percent, int offset, int height) {
        if (delegate != null && delegate!=this) {
            delegate.onHorizontalDrag(percent, offset, height);
        }
    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
        if (delegate != null && delegate!=this) {
            delegate.onMoving(isDragging, percent, offset, height, maxDragHeight);
        }
    }

    @Override
    public void onStartAnimator(@NonNull RefreshLayout layout, int height, int extendHeight) {
        if (delegate != null && delegate!=this) {
            delegate.onStartAnimator(layout, height, extendHeight);
        }
    }

    @Override
    public void onReleased(@NonNull RefreshLayout layout, int height, int extendHeight) {
        if (delegate != null && delegate!=this) {
            delegate.onReleased(layout, height, extendHeight);
        }
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout layout, @NonNull RefreshState old, @NonNull RefreshState newState) {
        // A header wrapped as a footer, or the reverse, expects states from its own side, so
        // states marked for the other side are converted before forwarding; states already on the
        // right side pass through unchanged.
        if (delegate != null && delegate!=this) {
            // 包装类与被包装组件类型不同时，转换状态
            if (this instanceof RefreshFooterWrapper && delegate instanceof RefreshHeader) {
                if (old.isFooter) {
                    old = old.toHeader();
                }
                if (newState.isFooter) {
                    newState = newState.toHeader();
                }
            } else if (this instanceof RefreshHeaderWrapper && delegate instanceof RefreshFooter) {
                if (old.isHeader) {
                    old = old.toFooter();
                }
                if (newState.isHeader) {
                    newState = newState.toFooter();
                }
            }
            delegate.onStateChanged(layout, old, newState);
        }
    }

    @Override
    @NonNull
    public SpinnerStyle getSpinnerStyle() {
        // Order of resolution: the explicit field, the delegate, the content view's
        // SmartRefreshLayout.LayoutParams, its height, and finally Translate. Results from the
        // last three steps are stored in spinnerStyle, so later calls return at the first check,
        // while the delegate's answer is not stored. A content view whose height is 0 or
        // MATCH_PARENT gives Scale.
        if (spinnerStyle != null) {
            return spinnerStyle;
        }
        if (delegate != null && delegate!=this) {
            return delegate.getSpinnerStyle();
        }
        if (contentView != null) {
            ViewGroup.LayoutParams lp = contentView.getLayoutParams();
            if (lp instanceof SmartRefreshLayout.LayoutParams) {
                spinnerStyle = ((SmartRefreshLayout.LayoutParams)lp).spinnerStyle;
                if (spinnerStyle != null) {
                    return spinnerStyle;
                }
            }
            if (lp!=null && (lp.height == 0 || lp.height == ViewGroup.LayoutParams.MATCH_PARENT)) {
                return spinnerStyle = SpinnerStyle.Scale;
            }
        }
        return spinnerStyle = SpinnerStyle.Translate;
    }

    @Override
    @Deprecated
    public void setPrimaryColors(@ColorInt int... colors) {
        if (delegate != null && delegate!=this) {
            delegate.setPrimaryColors(colors);
        }
    }

    @Override
    @NonNull
    public View getView() {
        return contentView != null ? contentView : this;
    }

    @Override
    public boolean equals(Object obj) {
        // Two components also count as equal when they present the same view, so a wrapper matches
        // any component that returns the same view.
        return super.equals(obj) || (obj instanceof RefreshComponent && (getView() == ((RefreshComponent) obj).getView()));
    }

    @Override
    public void onInitialized(@NonNull RefreshKernel kernel, int height, int maxDragHeight) {
        if (delegate != null && delegate!=this) {
            delegate.onInitialized(kernel, height, maxDragHeight);
        } else if (contentView != null) {
            ViewGroup.LayoutParams lp = contentView.getLayoutParams();
            if (lp instanceof SmartRefreshLayout.LayoutParams) {
                kernel.requestDrawBackgroundFor(this, ((SmartRefreshLayout.LayoutParams)lp).backgroundColor);
            }
        }
    }
}

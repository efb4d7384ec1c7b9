package com.beltadex.magicen.adr.widgets.pulltorefresh.impl;

import android.support.annotation.NonNull;
import android.view.View;

import com.beltadex.magicen.adr.widgets.pulltorefresh.InternalAbstract;
import com.beltadex.magicen.adr.widgets.pulltorefresh.api.RefreshComponent;
import com.beltadex.magicen.adr.widgets.pulltorefresh.api.RefreshFooter;

/**
 * Uses any view as a footer. A wrapped RefreshComponent (a header too) gets every callback; a
 * plain view is only moved. The layout adds getView(), which is the wrapped view.
 */
public class RefreshFooterWrapper extends InternalAbstract implements RefreshFooter {

    public RefreshFooterWrapper(@NonNull View wrapped) {
        super(wrapped.getContext(), null, 0);
        this.contentView = wrapped;
        if (wrapped instanceof RefreshComponent) {
            this.delegate = (RefreshComponent) wrapped;
        }
    }

    @Override
    public boolean setNoMoreData(boolean noMoreData) {
        return delegate instanceof RefreshFooter && ((RefreshFooter) delegate).setNoMoreData(noMoreData);
    }

    @Override
    public void setLoadMoreWithFail(View.OnClickListener retry) {
        if (delegate instanceof RefreshFooter) {
            ((RefreshFooter) delegate).setLoadMoreWithFail(retry);
        } else {
            // A plain view becomes the retry button itself.
            contentView.setOnClickListener(retry);
        }
    }
}

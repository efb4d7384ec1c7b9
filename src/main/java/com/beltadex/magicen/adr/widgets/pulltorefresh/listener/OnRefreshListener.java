package com.beltadex.magicen.adr.widgets.pulltorefresh.listener;

import android.support.annotation.NonNull;

import com.beltadex.magicen.adr.widgets.pulltorefresh.api.RefreshLayout;

/**
 * RefreshListener whose callbacks are optional: implement the ones the screen needs.
 *
 * With pull-down refresh switched off, onRefresh becomes the screen's "load the next page"
 * callback: reaching the end of the content calls onLoadMore, which by default passes on to
 * onRefresh. Screens that implement onLoadMore themselves get it directly. A listener that keeps
 * pull-down refresh and does not implement onLoadMore has no pages to load, so the default
 * switches load-more off instead of leaving the footer loading.
 */
public abstract class OnRefreshListener implements RefreshListener {

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        if (!refreshLayout.isRefreshEnabled()) {
            onRefresh(refreshLayout);
        } else {
            refreshLayout.setLoadMoreEnabled(false);
        }
    }
}

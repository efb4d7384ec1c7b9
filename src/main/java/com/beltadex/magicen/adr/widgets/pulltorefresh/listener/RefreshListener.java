package com.beltadex.magicen.adr.widgets.pulltorefresh.listener;

import android.support.annotation.NonNull;

import com.beltadex.magicen.adr.widgets.pulltorefresh.api.RefreshLayout;

/**
 * Callbacks of a refresh layout: onRefresh when the user pulls down past the header (or
 * autoRefresh() runs), onLoadMore when the content is scrolled to its end with load-more on.
 * Each call must be answered with one of the layout's finish methods.
 */
public interface RefreshListener {

    void onRefresh(@NonNull RefreshLayout refreshLayout);

    void onLoadMore(@NonNull RefreshLayout refreshLayout);
}

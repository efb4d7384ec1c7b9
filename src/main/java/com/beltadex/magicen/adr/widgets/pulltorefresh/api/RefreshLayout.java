package com.beltadex.magicen.adr.widgets.pulltorefresh.api;

import android.view.View;
import android.view.ViewGroup;

import com.beltadex.magicen.adr.widgets.pulltorefresh.constant.RefreshState;

/**
 * The refresh layout as seen by its components and listeners.
 *
 * One operation runs at a time (a refresh or a load-more); every finish method ends whichever is
 * running.
 */
public interface RefreshLayout {

    ViewGroup getLayout();

    RefreshState getState();

    /** Whether pulling down starts a refresh. */
    boolean isRefreshEnabled();

    /** Whether reaching the end of the content starts a load-more. */
    boolean isLoadMoreEnabled();

    boolean isNoMoreData();

    void setRefreshEnabled(boolean enabled);

    void setLoadMoreEnabled(boolean enabled);

    /** Starts a refresh as if the user had pulled; false when refresh is off or one is running. */
    boolean autoRefresh();

    void finishRefresh(boolean success);

    void finishLoadMore(boolean success);

    /** Ends the running operation and stops load-more until a refresh or setNoMoreData(false). */
    void finishLoadMoreWithNoMoreData();

    void setNoMoreData(boolean noMoreData);

    /** Ends the running operation as failed; the footer offers retry on a tap. */
    void showLoadMoreError(View.OnClickListener retry);
}

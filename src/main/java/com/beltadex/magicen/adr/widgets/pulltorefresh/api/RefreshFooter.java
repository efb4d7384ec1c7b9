package com.beltadex.magicen.adr.widgets.pulltorefresh.api;

import android.view.View;

/**
 * A component shown below the content while loading more, and for "no more data" or a failed
 * load.
 */
public interface RefreshFooter extends RefreshComponent {

    /** Shows (true) or clears (false) the no-more-data look; returns whether the footer supports it. */
    boolean setNoMoreData(boolean noMoreData);

    /** Shows the failed look; a tap on the footer runs retry. */
    void setLoadMoreWithFail(View.OnClickListener retry);
}

package com.beltadex.magicen.adr.widgets.pulltorefresh.api;

/**
 * The refresh layout as seen by its components and listeners.
 */
public interface RefreshLayout {

    /** Whether pulling down starts a refresh. */
    boolean isRefreshEnabled();

    void setLoadMoreEnabled(boolean enabled);
}

package com.beltadex.magicen.adr.widgets.pulltorefresh.api;

/**
 * A component shown above the content while pulling down and refreshing.
 */
public interface RefreshHeader extends RefreshComponent {
}

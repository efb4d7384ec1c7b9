package com.beltadex.magicen.adr.widgets.pulltorefresh.constant;

/**
 * How a header or footer moves while the layout is pulled. SmartRefreshLayout moves every style
 * the same way (the component slides in with the content); the value is kept so components can
 * report it.
 */
public enum SpinnerStyle {
    /** Slides in together with the content. */
    Translate,
    /** Stretched to the pulled height. */
    Scale,
    /** Stays behind the content, which slides away from it. */
    FixedBehind,
    /** Stays in front of the content. */
    FixedFront,
    /** Fills the whole layout. */
    MatchLayout
}

package com.beltadex.magicen.adr.widgets.pulltorefresh.api;

import android.support.annotation.NonNull;

/**
 * What a header or footer may ask of the layout that holds it (handed over in onInitialized).
 */
public interface RefreshKernel {

    /** Fills the area of the given component with backgroundColor (0 leaves it as is). */
    RefreshKernel requestDrawBackgroundFor(@NonNull RefreshComponent internal, int backgroundColor);
}

package com.beltadex.magicen.adr.widgets.pulltorefresh.impl;

import android.support.annotation.NonNull;
import android.view.View;

import com.beltadex.magicen.adr.widgets.pulltorefresh.InternalAbstract;
import com.beltadex.magicen.adr.widgets.pulltorefresh.api.RefreshComponent;
import com.beltadex.magicen.adr.widgets.pulltorefresh.api.RefreshHeader;

/**
 * Uses any view as a header. A wrapped RefreshComponent (a footer too) gets every callback; a
 * plain view is only moved. The layout adds getView(), which is the wrapped view.
 */
public class RefreshHeaderWrapper extends InternalAbstract implements RefreshHeader {

    public RefreshHeaderWrapper(@NonNull View wrapped) {
        super(wrapped.getContext(), null, 0);
        this.contentView = wrapped;
        if (wrapped instanceof RefreshComponent) {
            this.delegate = (RefreshComponent) wrapped;
        }
    }
}

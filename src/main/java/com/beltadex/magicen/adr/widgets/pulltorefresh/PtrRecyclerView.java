/*
 * A pull-to-refresh layout that holds a RecyclerView as its content, with the balls header above
 * it and the load-more footer below it. Each of the three parts is supplied by one of the factory
 * overrides in this class.
 */
package com.beltadex.magicen.adr.widgets.pulltorefresh;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.beltadex.magicen.adr.widgets.pulltorefresh.api.RefreshFooter;
import com.beltadex.magicen.adr.widgets.pulltorefresh.api.RefreshHeader;

public class PtrRecyclerView extends SmartRefreshLayout<RecyclerView> {

    public PtrRecyclerView(Context context) {
        this(context, null);
    }

    public PtrRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PtrRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Sets the rebound duration to 1500 for every instance, whichever constructor was used.
        setReboundDuration(1500);
    }

    @Override
    protected RecyclerView createContentView(Context context) {
        RecyclerView rv = new RecyclerView(context);
        // Gives the list the framework id android.R.id.list, so it can be found by that id.
        rv.setId(android.R.id.list);
        return rv;
    }

    @Override
    protected RefreshHeader createHeader(Context context) {
        return new BallsLoadingHeader(context);
    }

    @Override
    protected RefreshFooter createFooter(Context context) {
        return new LoadMoreFooter(context);
    }
}

/*
 * Pages a list through a ViewPager with one extra page at each end so that scrolling can wrap. For
 * n items the pager sees n+2 positions: position 0 shows the last item, position n+1 shows the
 * first, and any other position k shows item k-1. Views come from an ItemFactory and are created
 * once per pager position and cached. Each time the pager instantiates a position, its view is
 * rebound and given a new click listener.
 */
package com.beltadex.magicen.adr.widgets.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.List;

public class BannerPagerAdapter<T> extends PagerAdapter {

    private Context context;
    /**
     * Keyed by pager position, not by item index, so the two edge copies get views of their own.
     */
    private SparseArray<View> viewCache = new SparseArray<>();
    private BannerView.ItemFactory<T> factory;
    private BannerView.OnItemClickListener<T> itemClickListener;
    private List<T> items;

    public BannerPagerAdapter(Context context, BannerView.ItemFactory<T> factory, List<T> items) {
        this.context = context;
        this.factory = factory;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null or empty list gives zero pages rather than two empty edge pages.
        return items == null || items.isEmpty() ? 0 : items.size() + 2;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view;
        final int realPosition = toRealPosition(position);
        // destroyItem does not detach views, so a cached view may still sit in the container. It
        // is removed from its parent first, since ViewGroup rejects adding a view that already has
        // a parent.
        if ((view = viewCache.get(position)) == null) {
            view = factory.createView(context, realPosition);
            viewCache.put(position, view);
        }
        ViewParent parent = view.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(view);
        }
        final T item = items.get(realPosition);
        factory.bindView(context, view, realPosition, item);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(realPosition, item);
                }
            }
        });
        // The tag is the pager position, which BannerView.findItemView looks up as the real index
        // plus 1.
        view.setTag(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }


    /**
     * With 3 items getCount is 5: position 0 maps to 2, position 4 maps to 0, and positions 1–3
     * map to 0–2.
     */
    private int toRealPosition(int pos) {
        if (pos == 0) {
            return items.size() - 1;
        }
        if (pos == getCount() - 1) {
            return 0;
        }
        return pos - 1;
    }


    public void setOnItemClickListener(BannerView.OnItemClickListener<T> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}

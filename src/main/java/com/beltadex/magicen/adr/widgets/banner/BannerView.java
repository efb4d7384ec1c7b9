/*
 * Hosts a ViewPager and a row of indicator dots to show a looping banner. setData wraps the list
 * in a BannerPagerAdapter whose two extra edge pages let the pager scroll past either end. When a
 * scroll settles on an edge page, the page listener jumps to the matching real page with a
 * zero-length scroll, so the wrap is not seen. Pager positions are turned into item indices before
 * they reach the caller's page listener and the dots. Auto play, off while manual is true, reposts
 * a runnable on the main handler every loopDuration and pauses while a finger is down or the
 * window lacks focus.
 */
package com.beltadex.magicen.adr.widgets.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.yaoniu.movieen.R;

import java.lang.reflect.Field;
import java.util.List;

public class BannerView<T> extends FrameLayout {

    private ViewPager viewPager;
    private LinearLayout indicatorLayout;
    private Drawable selectedDot;
    private Drawable unselectedDot;
    /**
     * True by default, so only the two-argument constructor can enable auto play. It also places
     * the dots at the top centre instead of the bottom right.
     */
    private boolean manual = true;
    private BannerPagerAdapter<T> adapter;
    private BannerScroller scroller;
    private long loopDuration = 4000L;
    private int dotSize;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private Context context;
    private List<T> data;
    /**
     * Records whether auto play should run. It is kept true across a focus loss so that regaining
     * focus resumes play.
     */
    private boolean playing;
    private OnItemClickListener<T> itemClickListener;


    public BannerView(Context context, boolean bannerManual) {
        super(context);
        this.manual = bannerManual;
        init(context);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * A touch down pauses auto play, and up, cancel or outside resume it, so the page does not
     * change under the user's finger. The event is still passed on to the pager.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_UP:
                startAutoPlay();
                break;
            case MotionEvent.ACTION_DOWN:
                stopAutoPlay();
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The number of real items, excluding the two edge pages.
     */
    public int getCount() {
        if (adapter == null || adapter.getCount() == 0)
            return 0;
        return adapter.getCount() - 2;
    }

    public int getCurrentItem() {
        return toRealPosition(viewPager.getCurrentItem());
    }

    public long getIntervalTime() {
        return loopDuration;
    }

    public int getScrollDuration() {
        return scroller.getScrollDuration();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (!playing)
            return;
        if (hasWindowFocus) {
            startAutoPlay();
        } else {
            stopAutoPlay();
            // stopAutoPlay clears playing, so it is set back to true to mark that play should
            // resume when focus returns. In manual mode both calls return early.
            playing = true;
        }
    }

    public void setLoopDuration(long loopDuration) {
        this.loopDuration = loopDuration;
    }


    private Handler handler = new Handler();
    private Runnable autoPlayRunnable = new Runnable() {
        @Override
        public void run() {
            // Each run posts the next one, so the loop lasts until stopAutoPlay removes the
            // callback or playing turns false. Advancing from the last real page lands on the
            // trailing edge page, which the scroll-state listener then swaps for page 1.
            if (playing && viewPager != null) {
                int current = viewPager.getCurrentItem();
                int next = current + 1;
                viewPager.setCurrentItem(next);
                handler.postDelayed(autoPlayRunnable, loopDuration);
            }
        }
    };


    private void init(Context context) {
        this.context = context;
        // dotSize sets the gap between dots through the divider drawable, not the size of the dots
        // themselves.
        dotSize = context.getResources().getDimensionPixelOffset(R.dimen.d12);
        selectedDot = context.getResources().getDrawable(R.drawable.shape_banner_point_select);
        unselectedDot = context.getResources().getDrawable(R.drawable.shape_banner_point_unselect);
        setupViewPager(context);
        setupIndicator(context);
    }


    /**
     * A transparent drawable whose intrinsic width serves as the spacing between indicator dots.
     */
    private Drawable createDividerDrawable(int size) {
        ShapeDrawable shapeDrawable = new ShapeDrawable();
        Paint paint = shapeDrawable.getPaint();
        paint.setColor(Color.TRANSPARENT);
        shapeDrawable.setIntrinsicWidth(size);
        return shapeDrawable;
    }

    /**
     * The image views start empty; updateIndicators sets their drawables.
     */
    private void createIndicators(int count) {
        indicatorLayout.removeAllViews();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                ImageView view = new ImageView(context);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                indicatorLayout.addView(view, params);
            }
        }
    }

    private boolean isEdgePosition(int position) {
        return position == 0 || position == getCount() + 1;
    }


    /**
     * Uses the same mapping as the adapter, and returns -1 when there are no pages.
     */
    private int toRealPosition(int pos) {
        if (adapter == null || adapter.getCount() == 0)
            return -1;
        if (pos == 0) {
            return getCount() - 1;
        }
        if (pos == getCount() + 1) {
            return 0;
        }
        return pos - 1;
    }


    private void setupViewPager(Context context) {
        viewPager = new ViewPager(context);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Edge pages are hidden from the caller's listener, which receives item indices.
                if (!isEdgePosition(position) && pageChangeListener != null)
                    pageChangeListener.onPageScrolled(toRealPosition(position), positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                if (!isEdgePosition(position) && pageChangeListener != null)
                    pageChangeListener.onPageSelected(toRealPosition(position));
                updateIndicators();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                int curPos = viewPager.getCurrentItem();
                if (!isEdgePosition(curPos) && pageChangeListener != null) {
                    pageChangeListener.onPageScrollStateChanged(state);
                }

                // When scrolling stops on an edge copy, an instant jump moves to the real page it
                // mirrors, so the move is not seen. With 3 items (5 pages), stopping at 0 jumps to
                // page 3, the last item, and stopping at 4 jumps to page 1. setInstant is reset
                // right after so that later scrolls animate again.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    if (curPos == 0) {
                        scroller.setInstant(true);
                        viewPager.setCurrentItem(adapter.getCount() - 2, true);
                        scroller.setInstant(false);
                    } else if (curPos == adapter.getCount() - 1) {
                        scroller.setInstant(true);
                        viewPager.setCurrentItem(1, true);
                        scroller.setInstant(false);
                    }
                }
            }
        });
        // The scroller is swapped before the pager is added or given data, so every page change
        // uses BannerScroller's timing.
        replaceScroller();
        addView(viewPager);
    }

    private void setupIndicator(Context context) {
        indicatorLayout = new LinearLayout(context);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        if (manual) {
            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        } else
            params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        int margin = context.getResources().getDimensionPixelSize(R.dimen.d20);
        params.setMargins(margin, 0, margin, margin);
        indicatorLayout.setGravity(Gravity.CENTER);
        indicatorLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        indicatorLayout.setDividerDrawable(createDividerDrawable(dotSize));
        addView(indicatorLayout, params);
        indicatorLayout.setVisibility(VISIBLE);
    }


    private void updateIndicators() {
        int count = indicatorLayout.getChildCount();
        // getCurrentItem returns -1 when there are no pages, and then no dot is selected.
        int curPos = getCurrentItem();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                ImageView view = (ImageView) indicatorLayout.getChildAt(i);
                if (i == curPos)
                    view.setImageDrawable(selectedDot);
                else
                    view.setImageDrawable(unselectedDot);
            }
        }
    }

    /**
     * Replaces ViewPager's private scroller through reflection, so the scroll duration and the
     * instant jumps come from BannerScroller. Any exception is caught and ignored.
     */
    private void replaceScroller() {
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            scroller = new BannerScroller(context, new AccelerateInterpolator());
            field.set(viewPager, scroller);
        } catch (Exception e) {
        }
    }

    public BannerView<T> setData(ItemFactory<T> factory, List<T> data) {
        // Passing the same list instance again does nothing, so changes made inside that list are
        // not picked up by calling setData again.
        if (this.data != data) {
            this.data = data;
            adapter = new BannerPagerAdapter<>(context, factory, data);
            if (itemClickListener != null)
                adapter.setOnItemClickListener(itemClickListener);
            viewPager.setAdapter(adapter);
            if (data == null) {
                indicatorLayout.removeAllViews();
            } else {
                createIndicators(data.size());
            }
            // Shows the first real item, pager page 1, and marks its dot.
            setCurrentItem(0);
            updateIndicators();
        }
        return this;
    }


    public BannerView<T> stopAutoPlay() {
        if (manual)
            return this;
        playing = false;
        handler.removeCallbacks(autoPlayRunnable);
        return this;
    }

    /**
     * Restarting first clears any pending post, so at most one runnable is queued.
     */
    public BannerView<T> startAutoPlay() {
        if (manual)
            return this;
        if (playing) {
            stopAutoPlay();
        }
        playing = true;
        handler.postDelayed(autoPlayRunnable, loopDuration);
        return this;
    }


    /**
     * Takes a real item index and moves the pager to page item+1.
     */
    public BannerView setCurrentItem(int item) {
        if (item >= 0 && item < adapter.getCount()) {
            viewPager.setCurrentItem(item + 1);
        }
        return this;
    }

    /**
     * Matches the tag BannerPagerAdapter set, which is the pager position.
     */
    public View findItemView(int realPos) {
        return viewPager.findViewWithTag(realPos + 1);
    }

    public BannerView setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
        return this;
    }

    public BannerView<T> setOnItemClickListener(OnItemClickListener<T> itemClickListener) {
        if (adapter != null)
            adapter.setOnItemClickListener(itemClickListener);
        this.itemClickListener = itemClickListener;
        return this;
    }

    public interface OnItemClickListener<T> {
        public void onItemClick(int pos, T item);
    }

    /**
     * Ignores the duration ViewPager requests and uses a fixed 360 ms, or 0 while instant is set.
     */
    private class BannerScroller extends Scroller {

        private int duration = 360;
        private boolean instant;

        public BannerScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        public int getScrollDuration() {
            return this.duration;
        }

        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, instant ? 0 : this.duration);
        }

        public void setInstant(boolean instant) {
            this.instant = instant;
        }

        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, instant ? 0 : duration);
        }
    }


    public interface ItemFactory<T> {
        public View createView(Context context, int pos);

        public void bindView(Context context, View view, int pos, T item);
    }
}

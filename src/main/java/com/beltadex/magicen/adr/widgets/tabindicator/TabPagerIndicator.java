/*
 * Keeps a row of text tabs in step with a ViewPager: setViewPager registers a page listener and an
 * adapter observer, and notifyDataSetChanged rebuilds one tab per page. While paging,
 * currentPosition and currentOffset move the underline in onDraw and scroll the row so the tab
 * under it stays centred; onPageSelected only changes which tab is highlighted. Page events are
 * passed on to one optional listener after being handled here.
 */
package com.beltadex.magicen.adr.widgets.tabindicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager上方的可横向滚动标签栏：标签文字取自适配器的getPageTitle，选中项高亮并带下划线，点击标签切换页面。
 * 标签较少时平分整行宽度，较多时按文字宽度排列并可滚动。
 */
public class TabPagerIndicator extends HorizontalScrollView {

    private static final int COLOR_NORMAL = 0xFF333333;
    private static final int COLOR_SELECTED = 0xFFFF8A00;

    /**
     * Sole child of the scroll view; its children are the tabs in page order, which every index
     * lookup relies on.
     */
    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF indicatorRect = new RectF();
    private final float density;

    private ViewPager viewPager;
    private PagerAdapter adapter;
    /**
     * 由setOnPageChangeListener设置，接收转发的翻页事件
     */
    private ViewPager.OnPageChangeListener delegateListener;

    private int currentPosition;
    /**
     * Fraction from 0 to 1 of the way from currentPosition's tab toward the next one, as reported
     * by the ViewPager.
     */
    private float currentOffset;
    /**
     * Can differ from currentPosition mid-swipe, since selection changes before the scroll
     * settles.
     */
    private int selectedPosition;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPosition = position;
            currentOffset = positionOffset;
            scrollToTab(position, positionOffset);
            invalidate();
            if (delegateListener != null) {
                delegateListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            updateSelection(position);
            if (delegateListener != null) {
                delegateListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Once scrolling stops, position and offset are reset from the pager so a leftover
            // fraction does not leave the underline between tabs.
            if (state == ViewPager.SCROLL_STATE_IDLE && viewPager != null) {
                currentPosition = viewPager.getCurrentItem();
                currentOffset = 0f;
                scrollToTab(currentPosition, 0f);
                invalidate();
            }
            if (delegateListener != null) {
                delegateListener.onPageScrollStateChanged(state);
            }
        }
    };

    private final DataSetObserver adapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Adapter changes rebuild every tab, including titles and count.
            notifyDataSetChanged();
        }
    };

    public TabPagerIndicator(Context context) {
        this(context, null);
    }

    public TabPagerIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabPagerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = getResources().getDisplayMetrics().density;
        // fillViewport stretches the tab row to the full width when its tabs are narrower, which
        // lets the weights share the spare space.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        // A ViewGroup skips onDraw by default; the underline is drawn there.
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorPaint.setColor(COLOR_SELECTED);
    }

    /**
     * 绑定ViewPager并按其适配器生成标签；可重复调用（换了适配器时重建标签）
     */
    public void setViewPager(ViewPager pager) {
        if (viewPager != null) {
            // The old pager and adapter are detached first so they stop driving this view after a
            // rebind.
            viewPager.removeOnPageChangeListener(pageListener);
        }
        if (adapter != null) {
            adapter.unregisterDataSetObserver(adapterObserver);
            adapter = null;
        }
        viewPager = pager;
        if (pager == null) {
            tabsContainer.removeAllViews();
            return;
        }
        adapter = pager.getAdapter();
        if (adapter == null) {
            // Titles come from the adapter, so one must be set on the pager before it is bound.
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        adapter.registerDataSetObserver(adapterObserver);
        pager.addOnPageChangeListener(pageListener);
        notifyDataSetChanged();
    }

    /**
     * 设置翻页监听，ViewPager的翻页事件经本控件转发给它（只保留最后设置的一个）
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        delegateListener = listener;
    }

    /**
     * 按适配器当前内容重建标签
     */
    public void notifyDataSetChanged() {
        // Clears first so that repeated calls never duplicate tabs; with no pager the row stays
        // empty.
        tabsContainer.removeAllViews();
        if (viewPager == null || adapter == null) {
            return;
        }
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            addTab(i, title == null ? "" : title);
        }
        currentPosition = viewPager.getCurrentItem();
        currentOffset = 0f;
        updateSelection(currentPosition);
        // New tabs have no position or width until they are laid out, so the scroll to the current
        // tab is posted rather than run now.
        post(new Runnable() {
            @Override
            public void run() {
                scrollToTab(currentPosition, 0f);
                invalidate();
            }
        });
    }

    private void addTab(final int position, CharSequence title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine(true);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        int padding = dp(14);
        tab.setPadding(padding, 0, padding, 0);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewPager != null) {
                    // position is captured per tab, so a tap selects that tab's page.
                    viewPager.setCurrentItem(position);
                }
            }
        });
        // 宽度按文字，权重平分剩余宽度：标签少时铺满整行
        tabsContainer.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 1f));
    }

    private void updateSelection(int position) {
        selectedPosition = position;
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            // Every child is a TextView because addTab is the only place tabs are added.
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            boolean selected = i == position;
            tab.setSelected(selected);
            tab.setTextColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
            tab.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        }
        invalidate();
    }

    /**
     * 滚动标签栏，使当前标签尽量居中
     */
    private void scrollToTab(int position, float offset) {
        // Ignores positions without a tab, such as before the tabs exist.
        if (position < 0 || position >= tabsContainer.getChildCount()) {
            return;
        }
        View tab = tabsContainer.getChildAt(position);
        float center = tab.getLeft() + tab.getWidth() / 2f;
        if (offset > 0f && position + 1 < tabsContainer.getChildCount()) {
            View next = tabsContainer.getChildAt(position + 1);
            // Interpolates between the two tab centres; with centres at 100 and 300 and offset
            // 0.25, the target centre is 150.
            center += (next.getLeft() + next.getWidth() / 2f - center) * offset;
        }
        // Scrolls so that centre sits mid-view; HorizontalScrollView clamps the result, so the
        // first and last tabs stop at the row's ends instead of centring.
        scrollTo((int) (center - getWidth() / 2f), 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = tabsContainer.getChildCount();
        // Guards against an empty row or a position left over from a larger adapter.
        if (count == 0 || currentPosition < 0 || currentPosition >= count) {
            return;
        }
        View tab = tabsContainer.getChildAt(currentPosition);
        float center = tab.getLeft() + tab.getWidth() / 2f;
        // Same interpolation as scrollToTab, so the underline and the scroll stay aligned during a
        // swipe.
        if (currentOffset > 0f && currentPosition + 1 < count) {
            View next = tabsContainer.getChildAt(currentPosition + 1);
            center += (next.getLeft() + next.getWidth() / 2f - center) * currentOffset;
        }
        // A 20dp by 3dp rounded bar whose bottom sits 4dp above the bottom padding.
        float halfWidth = dp(10);
        float height = dp(3);
        float bottom = getHeight() - getPaddingBottom() - dp(4);
        indicatorRect.set(center - halfWidth, bottom - height, center + halfWidth, bottom);
        canvas.drawRoundRect(indicatorRect, height / 2f, height / 2f, indicatorPaint);
    }

    /**
     * @return 当前选中的标签位置
     */
    public int getSelectedPosition() {
        return selectedPosition;
    }

    private int dp(float value) {
        // Rounds to the nearest pixel: 3dp at density 1.5 is 4.5 + 0.5, giving 5px.
        return (int) (value * density + 0.5f);
    }
}

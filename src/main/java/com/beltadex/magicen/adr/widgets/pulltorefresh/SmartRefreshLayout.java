package com.beltadex.magicen.adr.widgets.pulltorefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.beltadex.magicen.adr.widgets.pulltorefresh.api.RefreshComponent;
import com.beltadex.magicen.adr.widgets.pulltorefresh.api.RefreshFooter;
import com.beltadex.magicen.adr.widgets.pulltorefresh.api.RefreshHeader;
import com.beltadex.magicen.adr.widgets.pulltorefresh.api.RefreshKernel;
import com.beltadex.magicen.adr.widgets.pulltorefresh.api.RefreshLayout;
import com.beltadex.magicen.adr.widgets.pulltorefresh.constant.RefreshState;
import com.beltadex.magicen.adr.widgets.pulltorefresh.constant.SpinnerStyle;
import com.beltadex.magicen.adr.widgets.pulltorefresh.listener.OnRefreshListener;
import com.beltadex.magicen.adr.widgets.pulltorefresh.listener.RefreshListener;

/**
 * Pull-to-refresh container: a header above the content, the content view T and a footer below
 * it. Subclasses create the three in createContentView/createHeader/createFooter.
 *
 * One offset (the "spinner") moves them: above 0 the header is pulled in from the top, below 0 the
 * footer is shown at the end of the content. Pulling the content down past the header height and
 * letting go refreshes (RefreshListener.onRefresh). Scrolling a RecyclerView content to its last
 * item loads more (RefreshListener.onLoadMore) unless load-more is off, a refresh or load is
 * running, no more data was reported, or the last load failed (the footer then offers a retry).
 *
 * Only one operation runs at a time, and every finish method ends whichever one is running, so a
 * screen may answer a refresh with finishLoadMore or a load-more with finishRefresh. State changes
 * are immediate; only the movement is animated (setReboundDuration).
 *
 * The callers use several names for the same operation; they are kept as aliases of one method.
 */
public abstract class SmartRefreshLayout<T extends View> extends ViewGroup implements RefreshLayout {

    /** The finger moves the header half as far as it travels. */
    private static final float DRAG_RATE = 0.5f;
    private static final int DEFAULT_HEADER_HEIGHT_DP = 60;

    protected final T refreshableView;
    protected final RefreshHeader refreshHeader;
    protected final RefreshFooter refreshFooter;
    private final View headerView;
    private final View footerView;

    private RefreshListener listener;
    private RefreshState state = RefreshState.None;
    private boolean refreshEnabled = true;
    private boolean loadMoreEnabled = true;
    private boolean noMoreData;
    private boolean loadMoreFailed;
    private int reboundDuration = 300;

    /** Above 0: header shown by that many px; below 0: footer shown. */
    private int spinner;
    private int headerHeight;
    private int footerHeight;
    private ValueAnimator spinnerAnimator;
    private int animatorTarget;

    private final int touchSlop;
    private float downX;
    private float downY;
    private float dragStartY;
    private boolean dragging;

    private final Runnable settleRunnable = new Runnable() {
        @Override
        public void run() {
            settle();
        }
    };

    /** Scroll events that arrive during a RecyclerView layout are checked again once it is done. */
    private final Runnable loadMoreCheck = new Runnable() {
        @Override
        public void run() {
            onContentScrolled(0);
        }
    };

    /**
     * The screens' adapters reload their first page with notifyDataSetChanged (appends use
     * notifyItemRangeInserted), so a whole-list change while idle may bring more pages again: it
     * clears no-more-data and a failed load.
     */
    private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            if (state == RefreshState.None && (noMoreData || loadMoreFailed)) {
                loadMoreFailed = false;
                setNoMoreData(false);
                // A list that fits on screen cannot be scrolled to its end: look once it is laid out.
                removeCallbacks(loadMoreCheck);
                post(loadMoreCheck);
            }
        }
    };
    private RecyclerView.Adapter<?> observedAdapter;

    private final RefreshKernel kernel = new RefreshKernel() {
        @Override
        public RefreshKernel requestDrawBackgroundFor(@NonNull RefreshComponent internal, int backgroundColor) {
            if (backgroundColor != 0) {
                internal.getView().setBackgroundColor(backgroundColor);
            }
            return this;
        }
    };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        refreshableView = createContentView(context);
        refreshHeader = createHeader(context);
        refreshFooter = createFooter(context);
        headerView = refreshHeader.getView();
        footerView = refreshFooter.getView();

        int defaultHeaderHeight = (int) (DEFAULT_HEADER_HEIGHT_DP * getResources().getDisplayMetrics().density);
        addView(headerView, componentParams(headerView, defaultHeaderHeight));
        addView(refreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(footerView, componentParams(footerView, ViewGroup.LayoutParams.WRAP_CONTENT));
        footerView.setVisibility(INVISIBLE);

        if (refreshableView instanceof RecyclerView) {
            ((RecyclerView) refreshableView).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    if (recyclerView.isComputingLayout() || recyclerView.isInLayout()) {
                        removeCallbacks(loadMoreCheck);
                        post(loadMoreCheck);
                    } else {
                        onContentScrolled(dy);
                    }
                }
            });
        }
    }

    private LayoutParams componentParams(View view, int defaultHeight) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp instanceof LayoutParams) {
            return (LayoutParams) lp;
        }
        return lp != null ? new LayoutParams(lp) : new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, defaultHeight);
    }

    /** The scrolling content; it fills the layout. */
    protected abstract T createContentView(Context context);

    protected abstract RefreshHeader createHeader(Context context);

    protected abstract RefreshFooter createFooter(Context context);

    // ------------------------------------------------------------------ public API

    public T getRefreshableView() {
        return refreshableView;
    }

    private boolean isRefreshing() {
        return state == RefreshState.Refreshing || state == RefreshState.RefreshReleased;
    }

    private boolean isLoading() {
        return state == RefreshState.Loading || state == RefreshState.LoadReleased;
    }

    @Override
    public boolean isRefreshEnabled() {
        return refreshEnabled;
    }

    /** Both listener setters end here; OnRefreshListener is a RefreshListener with optional methods. */
    public void setRefreshListener(RefreshListener listener) {
        this.listener = listener;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        setRefreshListener(listener);
    }

    /** Duration in ms of every movement of the header, content and footer. */
    public void setReboundDuration(int duration) {
        this.reboundDuration = Math.max(0, duration);
    }

    public void setRefreshEnabled(boolean enabled) {
        this.refreshEnabled = enabled;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        setRefreshEnabled(enabled);
    }

    @Override
    public void setLoadMoreEnabled(boolean enabled) {
        this.loadMoreEnabled = enabled;
        if (!enabled && isLoading()) {
            finishRunning(true);
        }
        if (state == RefreshState.None) {
            settle();
        }
    }

    /** Starts a refresh as if the user had pulled; false when refresh is off or one is running. */
    public boolean autoRefresh() {
        if (!refreshEnabled || !(state == RefreshState.None || isLoading())) {
            return false;
        }
        beginRefresh();
        return true;
    }

    public void finishRefresh(boolean success) {
        finishRunning(success);
    }

    public void finishRefresh() {
        finishRunning(true);
    }

    public void refreshComplete() {
        finishRunning(true);
    }

    public void stopRefresh(boolean success) {
        finishRunning(success);
    }

    public void finishLoadMore() {
        finishRunning(true);
    }

    public void loadMoreComplete() {
        finishRunning(true);
    }

    /** true ends the running operation and shows "no more data" until a refresh or false. */
    public void setNoMoreData(boolean noMoreData) {
        if (noMoreData) {
            this.noMoreData = true;
            finishRunning(true);
            refreshFooter.setNoMoreData(true);
        } else {
            this.noMoreData = false;
            refreshFooter.setNoMoreData(false);
        }
        if (state == RefreshState.None) {
            settle();
        }
    }

    public void finishLoadMoreWithNoMoreData() {
        setNoMoreData(true);
    }

    public void finishLoadMoreNoData() {
        setNoMoreData(true);
    }

    public void setNoMoreData() {
        setNoMoreData(true);
    }

    public void showNoMoreData() {
        setNoMoreData(true);
    }

    public void loadMoreEnd() {
        setNoMoreData(true);
    }

    /**
     * Ends the running operation as failed. Load-more no longer starts by itself; a tap on the
     * footer shows it loading again and runs retry, which must end with a finish method.
     */
    public void showLoadMoreError(final View.OnClickListener retry) {
        loadMoreFailed = true;
        finishRunning(false);
        refreshFooter.setLoadMoreWithFail(retry == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (state == RefreshState.None) {
                    loadMoreFailed = false;
                    enterLoading();
                    retry.onClick(v);
                }
            }
        });
        if (state == RefreshState.None) {
            settle();
        }
    }

    public void showLoadMoreFailed(View.OnClickListener retry) {
        showLoadMoreError(retry);
    }

    public void setLoadMoreErrorListener(View.OnClickListener retry) {
        showLoadMoreError(retry);
    }

    // ------------------------------------------------------------------ state machine

    private void setState(RefreshState newState) {
        RefreshState old = state;
        if (old == newState) {
            return;
        }
        state = newState;
        refreshHeader.onStateChanged(this, old, newState);
        refreshFooter.onStateChanged(this, old, newState);
    }

    private int maxDragHeight(int height) {
        return height * 5 / 2;
    }

    /** Runs a refresh: a load in progress is dropped, and no-more-data / failed are cleared. */
    private void beginRefresh() {
        if (isLoading()) {
            setState(RefreshState.LoadFinish);
            refreshFooter.onFinish(this, true);
        }
        loadMoreFailed = false;
        if (noMoreData) {
            noMoreData = false;
            refreshFooter.setNoMoreData(false);
        }
        setState(RefreshState.RefreshReleased);
        refreshHeader.onReleased(this, headerHeight, maxDragHeight(headerHeight));
        setState(RefreshState.Refreshing);
        refreshHeader.onStartAnimator(this, headerHeight, maxDragHeight(headerHeight));
        animateSpinner(headerHeight);
        if (listener != null) {
            listener.onRefresh(this);
        } else {
            finishRunning(true);
        }
    }

    private void enterLoading() {
        setState(RefreshState.LoadReleased);
        refreshFooter.onReleased(this, footerHeight, maxDragHeight(footerHeight));
        setState(RefreshState.Loading);
        refreshFooter.onStartAnimator(this, footerHeight, maxDragHeight(footerHeight));
        animateSpinner(-footerHeight);
    }

    /** Ends the running refresh or load; nothing happens when neither runs. */
    private void finishRunning(boolean success) {
        int delay;
        if (isRefreshing()) {
            setState(RefreshState.RefreshFinish);
            delay = refreshHeader.onFinish(this, success);
        } else if (isLoading()) {
            setState(RefreshState.LoadFinish);
            delay = refreshFooter.onFinish(this, success);
        } else {
            return;
        }
        setState(RefreshState.None);
        removeCallbacks(settleRunnable);
        if (delay > 0) {
            postDelayed(settleRunnable, delay);
        } else {
            settle();
        }
    }

    /** Called for every scroll of the content; dy < 0 is a scroll back towards the top. */
    private void onContentScrolled(int dy) {
        if (dragging || state != RefreshState.None) {
            return;
        }
        if (dy < 0) {
            // Leaving the end hides a "no more data" or "failed" footer.
            if (spinner < 0) {
                animateSpinner(0);
            }
            return;
        }
        if (!isContentAtEnd()) {
            return;
        }
        if (loadMoreEnabled && !noMoreData && !loadMoreFailed && listener != null) {
            enterLoading();
            listener.onLoadMore(this);
        } else {
            settle();
        }
    }

    /** True when the content has items and cannot scroll further down. */
    protected boolean isContentAtEnd() {
        View content = refreshableView;
        if (content instanceof RecyclerView) {
            RecyclerView.Adapter<?> adapter = ((RecyclerView) content).getAdapter();
            if (adapter == null || adapter.getItemCount() == 0) {
                return false;
            }
        }
        return !content.canScrollVertically(1);
    }

    /** Where the spinner rests in the current state. */
    private int restSpinner() {
        if (isRefreshing()) {
            return headerHeight;
        }
        if (isLoading()) {
            return -footerHeight;
        }
        if (state == RefreshState.None && loadMoreEnabled && (noMoreData || loadMoreFailed) && isContentAtEnd()) {
            return -footerHeight;
        }
        return 0;
    }

    private void settle() {
        if (!dragging) {
            animateSpinner(restSpinner());
        }
    }

    // ------------------------------------------------------------------ movement

    private void animateSpinner(int target) {
        if (spinnerAnimator != null) {
            if (spinnerAnimator.isRunning() && animatorTarget == target) {
                return;
            }
            spinnerAnimator.cancel();
            spinnerAnimator = null;
        }
        if (spinner == target) {
            return;
        }
        if (reboundDuration == 0 || getWindowToken() == null) {
            moveSpinner(target, false);
            return;
        }
        ValueAnimator animator = ValueAnimator.ofInt(spinner, target);
        animator.setDuration(reboundDuration);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveSpinner((Integer) animation.getAnimatedValue(), false);
            }
        });
        animatorTarget = target;
        spinnerAnimator = animator;
        animator.start();
    }

    private void moveSpinner(int value, boolean isDragging) {
        spinner = value;
        applySpinner();
        if (value >= 0 && headerHeight > 0) {
            refreshHeader.onMoving(isDragging, value / (float) headerHeight, value, headerHeight, maxDragHeight(headerHeight));
        }
        if (value <= 0 && footerHeight > 0) {
            refreshFooter.onMoving(isDragging, -value / (float) footerHeight, -value, footerHeight, maxDragHeight(footerHeight));
        }
    }

    /**
     * Header and content follow a positive spinner. A negative one shows the footer right below the
     * last item: the content moves up only by the part of the footer that does not fit in the free
     * space below a short list.
     */
    private void applySpinner() {
        if (spinner >= 0) {
            headerView.setTranslationY(spinner);
            refreshableView.setTranslationY(spinner);
            footerView.setTranslationY(spinner);
            footerView.setVisibility(INVISIBLE);
        } else {
            int shown = -spinner;
            int gap = contentGap();
            int shift = Math.max(0, shown - gap);
            headerView.setTranslationY(-shift);
            refreshableView.setTranslationY(-shift);
            footerView.setTranslationY(-Math.max(gap, shown));
            footerView.setVisibility(VISIBLE);
        }
    }

    /** Free space below the last child of a content that is scrolled to its end. */
    private int contentGap() {
        if (!(refreshableView instanceof ViewGroup) || refreshableView.canScrollVertically(1)) {
            return 0;
        }
        ViewGroup group = (ViewGroup) refreshableView;
        int count = group.getChildCount();
        if (count == 0) {
            return 0;
        }
        int bottom = 0;
        for (int i = 0; i < count; i++) {
            bottom = Math.max(bottom, group.getChildAt(i).getBottom());
        }
        return Math.max(0, group.getHeight() - group.getPaddingBottom() - bottom);
    }

    // ------------------------------------------------------------------ touch

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && canStartDrag(ev)) {
                    startDrag(ev.getY());
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when the content does not take the touch (e.g. an empty list).
                downX = ev.getX();
                downY = ev.getY();
                return refreshEnabled && state == RefreshState.None;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && canStartDrag(ev)) {
                    startDrag(ev.getY());
                }
                if (dragging) {
                    int max = maxDragHeight(headerHeight);
                    int offset = (int) Math.max(0, Math.min(max, (ev.getY() - dragStartY) * DRAG_RATE));
                    moveSpinner(offset, true);
                    setState(headerHeight > 0 && offset >= headerHeight
                            ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (state == RefreshState.ReleaseToRefresh && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        beginRefresh();
                    } else {
                        if (state.isDragging) {
                            setState(RefreshState.PullDownCanceled);
                        }
                        setState(RefreshState.None);
                        settle();
                    }
                }
                return true;
            default:
                return true;
        }
    }

    private boolean canStartDrag(MotionEvent ev) {
        float dy = ev.getY() - downY;
        float dx = ev.getX() - downX;
        return refreshEnabled && state == RefreshState.None && dy > touchSlop && dy > Math.abs(dx)
                && !refreshableView.canScrollVertically(-1);
    }

    private void startDrag(float y) {
        dragging = true;
        dragStartY = y;
        removeCallbacks(settleRunnable);
        if (spinnerAnimator != null) {
            spinnerAnimator.cancel();
            spinnerAnimator = null;
        }
        moveSpinner(0, true);
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    // ------------------------------------------------------------------ measure / layout

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int padH = getPaddingLeft() + getPaddingRight();
        int padV = getPaddingTop() + getPaddingBottom();
        View content = refreshableView;
        ViewGroup.LayoutParams clp = content.getLayoutParams();
        content.measure(getChildMeasureSpec(widthMeasureSpec, padH, clp.width),
                getChildMeasureSpec(heightMeasureSpec, padV, clp.height));
        int width = resolveSize(Math.max(content.getMeasuredWidth() + padH, getSuggestedMinimumWidth()), widthMeasureSpec);
        int height = resolveSize(Math.max(content.getMeasuredHeight() + padV, getSuggestedMinimumHeight()), heightMeasureSpec);
        setMeasuredDimension(width, height);

        // The content fills the layout; header and footer take the full width.
        int innerWidth = MeasureSpec.makeMeasureSpec(Math.max(0, width - padH), MeasureSpec.EXACTLY);
        content.measure(innerWidth, MeasureSpec.makeMeasureSpec(Math.max(0, height - padV), MeasureSpec.EXACTLY));
        measureComponent(headerView, innerWidth);
        measureComponent(footerView, innerWidth);
    }

    private void measureComponent(View view, int widthSpec) {
        int h = view.getLayoutParams().height;
        view.measure(widthSpec, h >= 0
                ? MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }

    /** Follows the adapter the screen set on a RecyclerView content (setAdapter lays out again). */
    private void observeAdapter(boolean attached) {
        RecyclerView.Adapter<?> adapter = attached && refreshableView instanceof RecyclerView
                ? ((RecyclerView) refreshableView).getAdapter() : null;
        if (adapter != observedAdapter) {
            if (observedAdapter != null) {
                observedAdapter.unregisterAdapterDataObserver(dataObserver);
            }
            observedAdapter = adapter;
            if (adapter != null) {
                adapter.registerAdapterDataObserver(dataObserver);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        observeAdapter(true);
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int bottom = getMeasuredHeight() - getPaddingBottom();
        View content = refreshableView;
        content.layout(left, top, left + content.getMeasuredWidth(), top + content.getMeasuredHeight());
        int hh = headerView.getMeasuredHeight();
        headerView.layout(left, top - hh, left + headerView.getMeasuredWidth(), top);
        int fh = footerView.getMeasuredHeight();
        footerView.layout(left, bottom, left + footerView.getMeasuredWidth(), bottom + fh);

        if (hh != headerHeight || fh != footerHeight) {
            headerHeight = hh;
            footerHeight = fh;
            refreshHeader.onInitialized(kernel, hh, maxDragHeight(hh));
            refreshFooter.onInitialized(kernel, fh, maxDragHeight(fh));
        }
        // A refresh started before the first layout (autoRefresh) opens the header now.
        if (!dragging && (spinnerAnimator == null || !spinnerAnimator.isRunning()) && spinner != restSpinner()) {
            moveSpinner(restSpinner(), false);
        } else {
            applySpinner();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(settleRunnable);
        removeCallbacks(loadMoreCheck);
        observeAdapter(false);
        if (spinnerAnimator != null) {
            spinnerAnimator.end();
            spinnerAnimator = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    /**
     * Layout params of the children. spinnerStyle and backgroundColor are read by wrapped
     * components (InternalAbstract).
     */
    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        public SpinnerStyle spinnerStyle;
        public int backgroundColor;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}

package com.beltadex.magicen.adr.widgets.pulltorefresh.constant;

/**
 * States of a refresh layout. After None the constants come in header/footer pairs, so
 * toFooter() of a header state is the next constant and toHeader() of a footer state the previous
 * one.
 */
public enum RefreshState {
    None(0, false, false, false),
    PullDownToRefresh(1, true, false, false), PullUpToLoad(2, true, false, false),
    PullDownCanceled(1, false, false, false), PullUpCanceled(2, false, false, false),
    ReleaseToRefresh(1, true, false, false), ReleaseToLoad(2, true, false, false),
    RefreshReleased(1, false, true, false), LoadReleased(2, false, true, false),
    Refreshing(1, false, true, false), Loading(2, false, true, false),
    RefreshFinish(1, false, false, true), LoadFinish(2, false, false, true);

    public final boolean isHeader;
    public final boolean isFooter;
    /** The user is dragging the layout. */
    public final boolean isDragging;
    /** A refresh or load is released or running. */
    public final boolean isOpening;
    /** A refresh or load is being closed. */
    public final boolean isFinishing;

    RefreshState(int role, boolean dragging, boolean opening, boolean finishing) {
        this.isHeader = role == 1;
        this.isFooter = role == 2;
        this.isDragging = dragging;
        this.isOpening = opening;
        this.isFinishing = finishing;
    }

    /** The matching header state of a footer state; any other state is returned as is. */
    public RefreshState toHeader() {
        return isFooter ? values()[ordinal() - 1] : this;
    }

    /** The matching footer state of a header state; any other state is returned as is. */
    public RefreshState toFooter() {
        return isHeader ? values()[ordinal() + 1] : this;
    }
}

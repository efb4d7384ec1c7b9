/*
 * A small draggable card that shows a cover image with a two-line title over its bottom edge,
 * sized 160 by 90 dp and placed near the bottom-right of a FrameLayout parent. onTouchEvent
 * decides what a gesture is: if it moves more than 10 px on either axis it is a drag, which moves
 * the view by translation and, on release, animates it sideways to the nearer edge. A gesture that
 * stays within that distance is a click and goes to the listener. The view starts hidden; setInfo
 * shows it and clearInfo hides it again.
 */
package com.beltadex.magicen.adr.widgets.floatingview;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 可拖动的悬浮小窗，显示正在播放的节目标题和封面，松手后吸附到左右边缘
 */
public class FloatingMagnetView extends FrameLayout {
    private final SimpleDraweeView coverView;
    private final TextView titleView;
    private FloatingViewClickListener clickListener;
    /**
     * Raw screen coordinates at ACTION_DOWN; raw values are used because translation moves the
     * view under the finger, which would shift view-relative coordinates.
     */
    private float downRawX;
    private float downRawY;
    /**
     * Translation at ACTION_DOWN, so each drag continues from where the last one ended.
     */
    private float startX;
    private float startY;
    /**
     * Set once movement passes 10 px; read at ACTION_UP to tell a drag from a click.
     */
    private boolean dragged;

    public FloatingMagnetView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        setBackgroundColor(Color.parseColor("#CC333333"));
        coverView = new SimpleDraweeView(context);
        addView(coverView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(12);
        titleView.setMaxLines(2);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // These are FrameLayout params, so the gravity and margins take effect only in a
        // FrameLayout parent: 12 dp from the right and 120 dp from the bottom.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (160 * density), (int) (90 * density),
                Gravity.END | Gravity.BOTTOM);
        params.setMargins(0, 0, (int) (12 * density), (int) (120 * density));
        setLayoutParams(params);
        setVisibility(GONE);
    }

    public void setInfo(String title, String coverUrl) {
        titleView.setText(title);
        // An empty URL keeps the previous cover instead of clearing it.
        if (!TextUtils.isEmpty(coverUrl)) {
            coverView.setImageURI(Uri.parse(coverUrl));
        }
        setVisibility(VISIBLE);
    }

    void clearInfo() {
        titleView.setText(null);
        // The cast picks the Uri overload of setImageURI, since a bare null would be ambiguous
        // with the String overload.
        coverView.setImageURI((Uri) null);
        setVisibility(GONE);
    }

    void setClickListener(FloatingViewClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                startX = getTranslationX();
                startY = getTranslationY();
                dragged = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downRawX;
                float dy = event.getRawY() - downRawY;
                // Once set, dragged stays set for the gesture, so moving back near the start still
                // ends as a drag, not a click.
                if (Math.abs(dx) > 10 || Math.abs(dy) > 10) {
                    dragged = true;
                }
                // The view follows the finger even before the 10 px threshold is passed.
                setTranslationX(startX + dx);
                setTranslationY(startY + dy);
                return true;
            case MotionEvent.ACTION_UP:
                if (dragged) {
                    moveToEdge();
                } else if (clickListener != null) {
                    clickListener.onClick(this);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * 吸附到离得近的左边缘或右边缘
     */
    private void moveToEdge() {
        View parent = (View) getParent();
        if (parent == null) {
            return;
        }
        // The center uses the layout position plus translation, which is where the view is drawn
        // now.
        float centerX = getLeft() + getTranslationX() + getWidth() / 2f;
        // Example: in a parent 1080 px wide, a view 480 px wide whose drawn center is 400 goes to
        // left 0, while one centered at 700 goes to left 600; margins are not counted.
        float targetLeft = centerX < parent.getWidth() / 2f ? 0 : parent.getWidth() - getWidth();
        // Only translationX is animated, so the vertical position stays where the drag left it.
        animate().translationX(targetLeft - getLeft())
                .setDuration(200).start();
    }

    void removeFromParent() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }
}

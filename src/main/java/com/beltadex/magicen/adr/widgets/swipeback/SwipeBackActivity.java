/*
 * Lets a drag that starts near the left edge slide the whole content view right and finish the
 * activity past a third of its width, and offers status bar helpers built on StatusBarUtils.
 */
package com.beltadex.magicen.adr.widgets.swipeback;

import android.graphics.Color;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;

import com.beltadex.magicen.adr.util.StatusBarUtils;

/**
 * 从左边缘向右滑动关闭页面；以及状态栏设置
 */
public abstract class SwipeBackActivity extends AppCompatActivity {
    private static final int EDGE_DP = 24;

    private boolean swiping;
    private float downX;

    /**
     * 是否允许滑动返回
     */
    protected boolean isSwipeBackEnabled() {
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View content = findViewById(android.R.id.content);
        if (!isSwipeBackEnabled() || content == null) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only a press within 24dp of the left edge starts a swipe; 24dp is 72px at
                // density 3.
                swiping = ev.getX() < EDGE_DP * getResources().getDisplayMetrics().density;
                downX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                if (swiping) {
                    // The content follows the finger but never moves left of its resting place.
                    content.setTranslationX(Math.max(0, ev.getX() - downX));
                    // Swipe moves are consumed and not dispatched to the views below.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    // Past a third of the width the activity finishes, for example beyond 360px on
                    // 1080px-wide content; otherwise it snaps back.
                    if (content.getTranslationX() > content.getWidth() / 3f) {
                        finish();
                    } else {
                        content.setTranslationX(0);
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * light 为 true 时状态栏图标为深色
     */
    protected void setStatusBarLightMode(boolean light) {
        StatusBarUtils.setLightMode(this, light);
    }

    /**
     * tint 为 true 时状态栏为主题色、浅色图标，否则为白色、深色图标
     */
    protected void setStatusBarTint(boolean tint) {
        // The primary colour is paired with light icons, white with dark ones.
        int color = tint ? getResources().getColor(com.yaoniu.movieen.R.color.colorPrimary) : Color.WHITE;
        StatusBarUtils.setStatusBarColor(this, false, color);
        StatusBarUtils.setLightMode(this, !tint);
    }

    /**
     * 透明状态栏，内容延伸到状态栏下
     */
    protected void setStatusBarTransparent(boolean lightMode) {
        StatusBarUtils.setStatusBarColor(this, true, Color.TRANSPARENT);
        StatusBarUtils.setLightMode(this, lightMode);
    }
}

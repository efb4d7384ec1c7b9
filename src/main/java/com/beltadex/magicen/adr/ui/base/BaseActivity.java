/*
 * Shared base for the app's activities. onCreate runs the steps in a fixed order: status bar
 * setup, then setContentView with the subclass layout, then initViews, then loadData. It calls the
 * push agent's onAppStart only when CoreConfig.isProtocolArgumented returns true. Subclasses
 * adjust the transition animation, status bar transparency, colour and padding by overriding small
 * hook methods. Each ACTION_DOWN touch is passed to AdClickHelper before normal dispatch. The
 * floating view is attached while the activity is started.
 */
package com.beltadex.magicen.adr.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.LayoutRes;
import android.view.MotionEvent;
import android.view.View;

import com.beltadex.magicen.adr.ad.helper.AdClickHelper;
import com.beltadex.magicen.adr.config.CoreConfig;
import com.beltadex.magicen.adr.util.StatusBarUtils;
import com.beltadex.magicen.adr.widgets.floatingview.FloatingViewManager;
import com.beltadex.magicen.adr.widgets.swipeback.SwipeBackActivity;
import com.umeng.message.PushAgent;
import com.yaoniu.movieen.R;

/**
 * Base class for activities in this app.
 */

public abstract class BaseActivity extends SwipeBackActivity {

    /**
     * True only when StatusBarUtils accepted the colour setup in initStatusBar; while it is false,
     * applyStatusBarPadding changes nothing.
     */
    protected boolean statusBarEnabled;
    protected void applyStatusBarPadding(boolean enabled) {
        if (!statusBarEnabled) return;

        View contentView = findViewById(android.R.id.content);
        // The bottom padding is read and written back, so only the top edge changes; left and
        // right padding are reset to 0.
        int paddingBottom = contentView.getPaddingBottom();
        if (enabled) {
            contentView.setPadding(0, getStatusBarHeight(), 0, paddingBottom);
        } else {
            contentView.setPadding(0, 0, 0, paddingBottom);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Only the press that starts a gesture is recorded; the event still goes through
            // normal dispatch below.
            AdClickHelper.recordTouch(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Cached for all instances, and 0 means not looked up yet. If the system dimen is missing, the
     * lookup is repeated on every call and 0 is returned.
     */
    private static int statusBarHeight;
    protected int getStatusBarHeight() {
        if (statusBarHeight == 0) {
            int resourceId = getResources().getIdentifier(
                    "status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            }
        }
        return statusBarHeight;
    }

    @Override
    public void finish() {
        super.finish();
        if (isTransitionAnimEnabled()) {
            // Applied after super.finish so it sets the animation for this close; the entering
            // animation is 0, meaning none.
            overridePendingTransition(0, R.anim.slide_out_right);
        }
    }

    /**
     * 是否启用跳转动画
     */
    protected boolean isTransitionAnimEnabled() {
        return true;
    }

    /**
     * 透明状态栏
     */
    protected boolean isStatusBarTransparent() {
        return false;
    }

    protected boolean isStatusBarPaddingEnabled() {
        return true;
    }

    @ColorInt
    protected int getStatusBarColor() {
        return 0;
    }

    protected void initStatusBar() {
        statusBarEnabled = StatusBarUtils.setStatusBarColor(this, isStatusBarTransparent(), getStatusBarColor());

        //透明状态栏时进行padding
        applyStatusBarPadding(isStatusBarPaddingEnabled());
    }

    /**
     * 布局文件id
     *
     * @return layout id
     */
    @LayoutRes
    protected abstract int getLayoutId();

    /**
     * 初始化视图控件，绑定监听等操作放这里
     */
    protected abstract void initViews();

    /**
     * 外部数据初始化，加载/查询数据库数据等操作放这里
     */
    protected abstract void loadData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (CoreConfig.isProtocolArgumented(this)) {
            PushAgent.getInstance(this).onAppStart();
        }
        initStatusBar();
        setContentView(getLayoutId());
        initViews();
        // initViews always runs before loadData, so loadData can rely on the views found there.
        loadData();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        if (isTransitionAnimEnabled()) {
            // Runs right after the start, so the new screen slides in from the right while this
            // one slides out to the left.
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        if (isTransitionAnimEnabled()) {
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with detach in onStop, so the floating view follows whichever activity is
        // currently started.
        FloatingViewManager.getInstance().attach(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FloatingViewManager.getInstance().detach(this);
    }
}

/*
 * Holds the one floating view and moves it between activities. attach records the current
 * activity's content frame and adds the view again if it should be showing; detach removes it when
 * that activity leaves. The showing flag outlives page changes, so a view shown on one page
 * appears on the next attached page. hide clears the flag and removes the view, while dismiss
 * empties and hides its content and drops its click listener but leaves the flag set.
 */
package com.beltadex.magicen.adr.widgets.floatingview;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.beltadex.magicen.adr.MagicEnglishApplication;

/**
 * 全局悬浮小窗：跟随当前可见的页面（attach/detach），show/hide 控制是否显示，dismiss 清除其内容
 */
public class FloatingViewManager {
    private static FloatingViewManager instance;

    private FloatingMagnetView floatingView;
    private FrameLayout container;
    private boolean showing;

    private FloatingViewManager() {
    }

    public static synchronized FloatingViewManager getInstance() {
        if (instance == null) {
            instance = new FloatingViewManager();
        }
        return instance;
    }

    public FloatingMagnetView getFloatingView() {
        if (floatingView == null) {
            // Built on the application context so it can move between activities without holding
            // any one of them.
            floatingView = new FloatingMagnetView(MagicEnglishApplication.getContext());
        }
        return floatingView;
    }

    public void attach(Activity activity) {
        container = activity.findViewById(android.R.id.content);
        if (showing) {
            addToContainer();
        }
    }

    public void detach(Activity activity) {
        // Both checks compare with the leaving activity's own content frame, so detaching an older
        // activity after a newer one attached leaves the newer container and view alone.
        if (floatingView != null && container != null && floatingView.getParent() == container
                && container == activity.findViewById(android.R.id.content)) {
            container.removeView(floatingView);
        }
        if (container == activity.findViewById(android.R.id.content)) {
            container = null;
        }
    }

    public void show() {
        showing = true;
        addToContainer();
    }

    public void hide() {
        showing = false;
        if (floatingView != null) {
            floatingView.removeFromParent();
        }
    }

    public void dismiss() {
        if (floatingView != null) {
            floatingView.clearInfo();
            floatingView.setClickListener(null);
        }
    }

    public void setFloatingViewClickListener(FloatingViewClickListener listener) {
        getFloatingView().setClickListener(listener);
    }

    private void addToContainer() {
        // With no attached activity nothing is added; the showing flag lets the next attach add
        // the view.
        if (container == null) {
            return;
        }
        FloatingMagnetView view = getFloatingView();
        // A view still in an old container is taken out first, because addView rejects a child
        // that already has a parent.
        if (view.getParent() != container) {
            view.removeFromParent();
            container.addView(view);
        }
    }
}

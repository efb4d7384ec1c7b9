/*
 * Base for dialogs that sit at the bottom of the screen at full width and content height, using
 * the action-sheet window animation over a transparent window background. Subclasses supply the
 * layout and fill it in initViews, which runs on each view creation. A listener set with
 * setDismissListener is told after every dismissal, and showDialog tags the fragment with its
 * class name.
 */
package com.beltadex.magicen.adr.ui.base;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.yaoniu.movieen.R;

/**
 * DialogFragment的基类
 */

public abstract class BaseBottomDialog extends DialogFragment {

    private DialogInterface.OnDismissListener dismissListener;

    public void setDismissListener(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set in onCreate, before the dialog is built from it.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.BottomDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Title removal has to be requested before the window receives content, so it happens here
        // before the view is returned.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View v = inflater.inflate(getLayoutId(), container, false);
        initViews(v);
        return v;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    /**
     * 设置窗口宽度以及动画效果
     */
    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wlp);
        window.setWindowAnimations(R.style.ActionSheetDialogAnimation);
        // Colour 0 is fully transparent, so only the inflated layout's own background shows.
        window.setBackgroundDrawable(new ColorDrawable(0));
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // Showing after the state has been saved throws IllegalStateException; it is caught
            // here and the dialog simply does not appear.
            super.show(manager, tag);
        } catch (IllegalStateException e) {
        }
    }

    protected abstract void initViews(View v);

    protected abstract int getLayoutId();

    public void showDialog(FragmentManager fragmentManager){
        show(fragmentManager, getClass().getSimpleName());
    }
}

/*
 * Dialog fragment shown as a full-height panel on the right edge, with its width taken from a
 * dimension resource. It has no dimming behind it and a transparent background, and showing it
 * after state loss is silently skipped.
 */
package com.beltadex.magicen.adr.ui.base;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.yaoniu.movieen.R;

/**
 * {@link DialogFragment} 的基类
 */

public class BaseVideoRightDialog extends DialogFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置Dialog的样式
        setStyle(STYLE_NORMAL, R.style.DialogRight);
    }


    /**
     * 设置窗口位置和宽高
     */
    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.RIGHT;
        wlp.width = getResources().getDimensionPixelSize(R.dimen.d500);
        wlp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        // Keeps the screen behind at full brightness instead of darkening it.
        wlp.dimAmount = 0; //去黑边
        window.setAttributes(wlp);
        window.setBackgroundDrawable(new ColorDrawable(0));
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // The IllegalStateException thrown when the state is already saved is ignored, so the
            // caller never sees it.
            super.show(manager, tag);
        } catch (IllegalStateException e) {
        }
    }



}

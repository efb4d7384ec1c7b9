/*
 * LinearLayout that applies only the bottom system-window inset. On KitKat and later, both the
 * legacy fitSystemWindows path and the onApplyWindowInsets path zero the left, top and right
 * insets before the default handling. Below KitKat the insets pass through unchanged.
 */
package com.beltadex.magicen.adr.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.WindowInsets;
import android.widget.LinearLayout;

public class CustomLinearLayout extends LinearLayout {
    public CustomLinearLayout(Context context) {
        super(context);
    }

    public CustomLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return super.fitSystemWindows(insets);
        } else {
            // keep only the bottom inset
            insets.left = 0;
            // Changing the Rect in place is what limits the inset super sees to the bottom one.
            insets.top = 0;
            insets.right = 0;
            return super.fitSystemWindows(insets);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT_WATCH)
    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return insets;
        } else {
            // replaceSystemWindowInsets returns a new object, so the result is reassigned before
            // it goes to super. Example: insets of top 24 and bottom 48 become (0, 0, 0, 48).
            insets = insets.replaceSystemWindowInsets(0, 0, 0, insets.getSystemWindowInsetBottom());
            return super.onApplyWindowInsets(insets);
        }
    }
}

/*
 * Caps a RecyclerView's measured height at a maximum read from its XML attributes. With no
 * positive maximum it measures like a plain RecyclerView.
 */
package com.beltadex.magicen.adr.ui.video;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.beltadex.magicen.adr.R;

public class MaxLimitRecyclerView extends RecyclerView {

    /**
     * 0 means no cap, either because the attribute is absent or because it was not a positive
     * value.
     */
    private int maxHeight;

    public MaxLimitRecyclerView(Context context) {
        this(context, null);
    }

    public MaxLimitRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaxLimitRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        readStyleAttributes(attrs);
    }

    private void readStyleAttributes(AttributeSet attrs) {
        // With no attributes, for example when built in code, maxHeight stays 0 and the cap is
        // off.
        if (getContext() == null || attrs == null) {
            return;
        }
        TypedArray a = null;
        try {
            a = getContext().obtainStyledAttributes(attrs, R.styleable.MaxLimitRecyclerView);
            // Index 0 of the styleable array holds the maximum height.
            if (a.hasValue(0)) {
                maxHeight = a.getDimensionPixelOffset(0, -1);
            }
            // The second attribute is read but not applied
            if (a.hasValue(1)) {
                a.getDimensionPixelOffset(1, -1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (a != null) {
                // The TypedArray is recycled in finally so it is returned even if reading throws.
                a.recycle();
            }
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int height;
        // When a cap is set, the parent's height spec is replaced by AT_MOST maxHeight. For
        // example, a cap of 600 with 900 px of content measures 600, and with 300 px it measures
        // 300.
        if (maxHeight > 0) {
            height = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        } else {
            height = heightSpec;
        }

        super.onMeasure(widthSpec, height);
    }
}

/*
 * A TextView that remembers its last finite max-lines value as the collapsed height and toggles
 * between that height and unlimited lines. setMaxLines is the one place where both fields change,
 * so XML maxLines, direct calls and toggle all keep them in step.
 */
package com.beltadex.magicen.adr.widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * 可展开/收起的文本：收起时最多显示collapsedLines行（默认2行，调用setMaxLines设有限行数时随之更新），
 * toggle()切换。
 */
public class ExpandableTextView extends AppCompatTextView {

    private static final int DEFAULT_COLLAPSED_LINES = 2;

    // 不设初值：TextView的构造方法（XML里的maxLines）可能先于字段初始化调用setMaxLines
    /**
     * 收起时的行数，0表示用默认值
     */
    private int collapsedLines;
    /**
     * 当前的行数限制，0表示不限
     */
    private int limitedLines;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public ExpandableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setMaxLines(int maxLines) {
        // Zero, negative and Integer.MAX_VALUE count as unlimited. For example, setMaxLines(3)
        // sets both fields to 3; a later setMaxLines(MAX_VALUE) zeroes limitedLines but keeps
        // collapsedLines at 3.
        boolean limited = maxLines > 0 && maxLines != Integer.MAX_VALUE;
        limitedLines = limited ? maxLines : 0;
        if (limited) {
            collapsedLines = maxLines;
        }
        super.setMaxLines(maxLines);
    }

    /**
     * @return 是否处于收起状态（行数受限）
     */
    public boolean isCollapsed() {
        // Reflects only limits that went through setMaxLines.
        return limitedLines > 0;
    }

    /**
     * 展开或收起
     */
    public void toggle() {
        // Collapsing uses the remembered value, or 2 if no finite limit was ever set; expanding
        // passes MAX_VALUE, which setMaxLines treats as unlimited.
        setMaxLines(isCollapsed() ? Integer.MAX_VALUE
                : (collapsedLines > 0 ? collapsedLines : DEFAULT_COLLAPSED_LINES));
    }
}

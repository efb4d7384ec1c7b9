package com.hello.video.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarqueeTextView extends TextView {
    public MarqueeTextView(Context context) {
        super(context);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private boolean mNeedFocus;

    /**
     * While the flag is set, this view always reports itself as focused, so its marquee scrolls.
     * Otherwise it defers to TextView.
     */
    @Override
    public boolean isFocused() {
        if(mNeedFocus){
            return true;
        }
        return super.isFocused();
    }

    public void setNeedFocus(boolean need){
        mNeedFocus = need;
    }
}

/*
 * A full-cover status panel with a message, an action button and a back icon, which callers fill
 * in through the setters. It is black and clickable, so touches do not fall through to the views
 * beneath it. Its touch dispatch stops the parent from intercepting a press until the finger moves
 * past touch slop.
 */
package com.hello.video.widgets;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hello.video.R;

/**
 * 状态状态显示
 */
public class StatusView extends LinearLayout {

    private TextView btnAction;
    private TextView tvMessage;
    private ImageView ivBack;

    public StatusView(Context context) {
        this(context, null);
    }

    public StatusView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Inflating with this view as root attaches the layout's views to this LinearLayout, so
        // the lookups below search those children.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dkplayer_layout_status_view, this);

        tvMessage = view.findViewById(R.id.message);
        btnAction = view.findViewById(R.id.status_btn);
        ivBack = view.findViewById(R.id.iv_back);
        //设置点击事件，防止某种情况下状态布局下面的布局可点击
        setBackgroundResource(android.R.color.black);
        setClickable(true);
    }

    /**
     * Position of the last ACTION_DOWN, used to measure drag distance on later moves.
     */
    private float downX, downY;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // On press, ask the ancestors not to intercept, so the gesture reaches this view's
                // children.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                float xDistance = Math.abs(event.getX() - downX);
                float yDistance = Math.abs(event.getY() - downY);
                // Once movement along either axis passes the scaled touch slop, interception is
                // allowed again, so a parent can take over a drag.
                if (xDistance > ViewConfiguration.get(getContext()).getScaledTouchSlop() ||
                        yDistance > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
            default:
                break;
        }

        // The event always continues through normal dispatch; the switch only changes the parent's
        // interception.
        return super.dispatchTouchEvent(event);
    }

    public void setButtonTextAndAction(String text, OnClickListener action) {
        // Each setter does nothing when the layout lacks the matching id, since findViewById then
        // returned null.
        if (btnAction != null) {
            btnAction.setText(text);
            btnAction.setOnClickListener(action);
        }
    }
    public void setMessage(String message){
        if (tvMessage != null) {
            tvMessage.setText(message);
        }
    }

    public void setOnBackClickListener(OnClickListener onBackClickListener) {
        if (ivBack != null) {
            ivBack.setOnClickListener(onBackClickListener);
        }
    }
}

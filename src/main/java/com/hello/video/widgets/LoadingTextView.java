/*
 * Shows a made-up progress percentage that climbs in random steps on a 400 ms timer toward a
 * ceiling picked at random in the 90s, then stops. startLoading begins a run from zero.
 * cancelLoading hides the view and drops the pending tick. Detaching from the window also drops
 * it.
 */
package com.hello.video.widgets;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.hello.video.R;

import java.util.Random;

public class LoadingTextView extends TextView {
    private Handler handler = new Handler();

//    每隔一段时间刷新

    private Random random = new Random();
    /**
     * Last percentage shown; each tick adds 0 to 8 to it, so a tick can repeat the same number.
     */
    private int oldNum;
    /**
     * Ceiling for this run, 90 to 98; zero means none is chosen yet, so the first tick picks one.
     */
    private int targetNum;

    public LoadingTextView(Context context) {
        super(context);
    }

    public LoadingTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void loadingText(final TextView textView) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Once the view is hidden, as cancelLoading does, the chain ends here without
                // scheduling another tick.
                if (textView.getVisibility() != View.VISIBLE) return;
                if (targetNum == 0) {
                    targetNum = random.nextInt(9) + 90;
                }

                final int nextNum = oldNum + random.nextInt(9);
                // Going past the ceiling ends the run: with target 95, old 92 and a step of 5, 97
                // is shown and no tick follows. A sum of 100 or more, which can reach 106, is not
                // shown, so the previous value stays.
                if (nextNum > targetNum) {
                    if (nextNum < 100) {
                        textView.setText(getContext().getString(R.string.video_source_parse_tips, nextNum));
                    }
                    return;
                }
                textView.setText(getContext().getString(R.string.video_source_parse_tips, nextNum));
                oldNum = nextNum;
                loadingText(textView);
            }
        }, 400);
    }

    public void cancelLoading() {
        setVisibility(View.INVISIBLE);
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacksAndMessages(null);
    }

    public void startLoading() {
        targetNum = 0;
        oldNum = 0;
        // Clearing first keeps a restart from leaving two tick chains running on the shared
        // handler.
        handler.removeCallbacksAndMessages(null);
        setVisibility(View.VISIBLE);
        setText(getContext().getString(R.string.video_source_parse_tips, 0));
        loadingText(this);
    }

}

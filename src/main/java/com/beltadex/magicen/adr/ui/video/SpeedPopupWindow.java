/*
 * Builds a popup of playback speed choices from 0.6x to 2.0x, with the entry equal to the current
 * speed marked selected. Tapping an entry reports its value to the registered listener and closes
 * the popup. showAboveAnchor measures the content and places it centred over a given view.
 */
package com.beltadex.magicen.adr.ui.video;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.yaoniu.movieen.R;

public class SpeedPopupWindow extends PopupWindow {

    private final View contentView;
    private LayoutInflater inflater;
    /**
     * The order sets the layout: the first four values fill the first row and the rest fill the
     * second.
     */
    private float[] speeds = {0.6f, 0.8f, 1.0f, 1.2f, 1.4f, 1.6f, 1.8f, 2.0f};
    private OnSpeedSelectedListener listener;

    public SpeedPopupWindow(Activity context, float currentSpeed) {
        inflater = LayoutInflater.from(context);
        this.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        this.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        ColorDrawable dw = new ColorDrawable(0);
        // transparent background
        this.setBackgroundDrawable(dw);
        // With a background set, outside touches and focus let a tap outside the popup or Back
        // close it.
        this.setOutsideTouchable(true);
        this.setFocusable(true);
        //导入布局
        contentView = inflater.inflate(R.layout.layout_video_speed, null);
        ViewGroup speedContainer = contentView.findViewById(R.id.ll_speed_container);
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        LinearLayout rowContainer = null;
        for (int i = 0; i < speeds.length; i++) {
            // A new row starts at the first and fifth entries, so eight speeds give two rows of
            // four. Each entry goes into whichever row was created last.
            if (i == 0 || i == 4) {
                rowContainer = new LinearLayout(context);
                speedContainer.addView(rowContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            View view = inflater.inflate(R.layout.list_item_switch_text, speedContainer, false);
            TextView text = view.findViewById(R.id.operation_name);
            text.setText(speeds[i] + "x");
            // The comparison is exact, so 1.2f highlights its entry, while a current speed such as
            // 1.25f highlights none.
            text.setSelected(speeds[i] == currentSpeed);
            final int index = i;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onSpeedSelected(speeds[index]);
                    dismiss();
                }
            });
            itemParams.leftMargin = context.getResources().getDimensionPixelSize(R.dimen.d60);
            rowContainer.addView(view, itemParams);
        }
        this.setContentView(contentView);
    }

    public void setOnSpeedSelectedListener(OnSpeedSelectedListener listener) {
        this.listener = listener;
    }

    public void showAboveAnchor(View v) {
        // The popup is not shown yet, so the content is measured here to learn its size before a
        // position is chosen.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        int popupHeight = contentView.getMeasuredHeight();
        int popupWidth = contentView.getMeasuredWidth();
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        // This centres the popup horizontally over the anchor and puts its bottom edge at the
        // anchor's top. For example, an anchor at (100, 900) that is 80 wide, with a 200×120
        // popup, gives x = 100 + 40 − 100 = 40 and y = 900 − 120 = 780.
        this.showAtLocation(v, Gravity.NO_GRAVITY, location[0] + v.getWidth() / 2 - popupWidth / 2, location[1] - popupHeight);
    }

    public interface OnSpeedSelectedListener {
        void onSpeedSelected(float value);
    }

}

/*
 * Draws a single-thumb slider with a value bubble above the thumb and min/max labels below the
 * track, all laid out from the view's size on each draw. valueToX and xToValue map over the same
 * span between trackLeft and trackRight, so drawing and touch agree on positions. Touches are
 * snapped and clamped by xToValue, then stored and reported by updateFromTouch; setProgress only
 * clamps.
 */
package com.beltadex.magicen.adr.widgets.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import java.text.DecimalFormat;

/**
 * 单滑块拖动条，滑块上方的气泡显示当前值（学习计划的每天单词数）。
 * 取值范围默认5~200，拖动时按步长5取整；setProgress可设任意范围内的值。
 */
public class RangeSeekBar extends View {

    private static final int COLOR_TRACK = 0xFFEEEEEE;
    private static final int COLOR_PROGRESS = 0xFFFF8A00;
    private static final int COLOR_TEXT = 0xFFFFFFFF;
    private static final int COLOR_LABEL = 0xFF999999;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final Path path = new Path();
    private final float density;

    /**
     * The range and step are fixed here: (200 - 5) / 5 gives 39 steps, so snapped values are 5,
     * 10, ..., 200.
     */
    private float minValue = 5;
    private float maxValue = 200;
    private float step = 5;
    private float value = minValue;
    private DecimalFormat indicatorFormat = new DecimalFormat("0");
    private RangeChangeListener listener;
    /**
     * Set on ACTION_DOWN and cleared on up or cancel; moves outside a tracked gesture are ignored.
     */
    private boolean tracking;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RangeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = getResources().getDisplayMetrics().density;
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
    }

    /**
     * 气泡中数值的格式，如"0"显示整数
     */
    public void setIndicatorTextDecimalFormat(String pattern) {
        indicatorFormat = new DecimalFormat(pattern);
        invalidate();
    }

    public void setOnRangeChangedListener(RangeChangeListener listener) {
        this.listener = listener;
    }

    /**
     * 设置当前值（限定在范围内），回调onRangeChanged(isFromUser = false)
     */
    public void setProgress(float progress) {
        // Clamped only, not snapped to step, so 42 stays 42; the listener is called even when the
        // value is unchanged.
        value = clamp(progress);
        invalidate();
        if (listener != null) {
            listener.onRangeChanged(this, value, value, false);
        }
    }

    public float getProgress() {
        return value;
    }

    private float clamp(float v) {
        return Math.max(minValue, Math.min(maxValue, v));
    }

    private float thumbRadius() {
        return 10 * density;
    }

    /**
     * The track is inset by the thumb radius plus 2dp on each side, so a thumb centred at either
     * end stays within the padding.
     */
    private float trackLeft() {
        return getPaddingLeft() + thumbRadius() + 2 * density;
    }

    private float trackRight() {
        return getWidth() - getPaddingRight() - thumbRadius() - 2 * density;
    }

    /**
     * 自上而下：气泡（约26dp）、滑块所在的轨道、最小/最大值文字
     */
    private float trackY() {
        return getPaddingTop() + 36 * density;
    }

    /**
     * Linear map onto the track; with trackLeft 30, trackRight 330 and value 102.5 the ratio is
     * 97.5 / 195 = 0.5, giving x = 180.
     */
    private float valueToX(float v) {
        return trackLeft() + (trackRight() - trackLeft()) * (v - minValue) / (maxValue - minValue);
    }

    private float xToValue(float x) {
        float width = trackRight() - trackLeft();
        // Before layout the width is zero or negative, so every touch falls back to ratio 0, that
        // is minValue.
        float ratio = width <= 0 ? 0 : (x - trackLeft()) / width;
        float v = minValue + Math.max(0f, Math.min(1f, ratio)) * (maxValue - minValue);
        // Snaps to the step grid anchored at minValue: for ratio 0.5, v is 102.5, and (102.5 - 5)
        // / 5 = 19.5 rounds to 20, so v becomes 105.
        v = minValue + Math.round((v - minValue) / step) * step;
        return clamp(v);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Fixed 60dp content height: the bubble above the track line at 36dp, then thumb and
        // labels below; resolveSize lets an exact or smaller parent size win.
        int height = (int) (60 * density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = trackY();
        float left = trackLeft();
        float right = trackRight();
        float x = valueToX(value);
        float half = 2 * density;

        // 轨道与已选部分
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(COLOR_TRACK);
        rect.set(left, y - half, right, y + half);
        canvas.drawRoundRect(rect, half, half, paint);
        paint.setColor(COLOR_PROGRESS);
        rect.set(left, y - half, x, y + half);
        canvas.drawRoundRect(rect, half, half, paint);

        // 最小、最大值
        textPaint.setColor(COLOR_LABEL);
        textPaint.setTextAlign(Paint.Align.LEFT);
        // Labels sit 11dp below the thumb's lower edge, aligned to the left and right padding
        // rather than to the track ends.
        float labelY = y + thumbRadius() + 11 * density;
        canvas.drawText(indicatorFormat.format(minValue), getPaddingLeft(), labelY, textPaint);
        textPaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(indicatorFormat.format(maxValue), getWidth() - getPaddingRight(), labelY, textPaint);

        // 滑块
        float radius = thumbRadius();
        paint.setColor(0xFFFFFFFF);
        canvas.drawCircle(x, y, radius, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * density);
        paint.setColor(COLOR_PROGRESS);
        // The ring is drawn 1dp inside the radius so the 2dp stroke ends flush with the white
        // fill's edge.
        canvas.drawCircle(x, y, radius - density, paint);
        paint.setStyle(Paint.Style.FILL);

        // 气泡：圆角矩形加向下的小三角
        String text = indicatorFormat.format(value);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(COLOR_TEXT);
        float bubbleWidth = Math.max(32 * density, textPaint.measureText(text) + 16 * density);
        float bubbleHeight = 20 * density;
        float bubbleBottom = y - radius - 6 * density;
        // The bubble is shifted to stay inside the padding near either end, while the arrow below
        // still points at the thumb x.
        float bubbleLeft = Math.max(getPaddingLeft(), Math.min(x - bubbleWidth / 2,
                getWidth() - getPaddingRight() - bubbleWidth));
        rect.set(bubbleLeft, bubbleBottom - bubbleHeight, bubbleLeft + bubbleWidth, bubbleBottom);
        paint.setColor(COLOR_PROGRESS);
        canvas.drawRoundRect(rect, 4 * density, 4 * density, paint);
        path.reset();
        // Starting half a pixel above the bubble bottom overlaps the two shapes so no seam shows
        // between them.
        path.moveTo(x - 4 * density, bubbleBottom - 0.5f);
        path.lineTo(x + 4 * density, bubbleBottom - 0.5f);
        path.lineTo(x, bubbleBottom + 4 * density);
        path.close();
        canvas.drawPath(path, paint);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // ascent is negative, so subtracting (ascent + descent) / 2 from the centre puts the
        // text's vertical middle at the bubble's centre.
        canvas.drawText(text, rect.centerX(), rect.centerY() - (fm.ascent + fm.descent) / 2, textPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                tracking = true;
                ViewParent parent = getParent();
                if (parent != null) {
                    // Stops a scrolling parent from taking over the horizontal drag once it
                    // starts.
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                if (listener != null) {
                    listener.onStartTrackingTouch(this, true);
                }
                // always is true so the listener hears the value even when the press lands on the
                // current position.
                updateFromTouch(event.getX(), true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (tracking) {
                    updateFromTouch(event.getX(), false);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (tracking) {
                    tracking = false;
                    // Only ACTION_UP takes the final position; on cancel the value from the last
                    // move stands.
                    if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        updateFromTouch(event.getX(), false);
                        // Reports the release as a click so any click listener and accessibility
                        // event fire.
                        performClick();
                    }
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    if (listener != null) {
                        listener.onStopTrackingTouch(this, true);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * @param always 按下时为true：值未变也回调一次，保证监听方拿到当前值
     */
    private void updateFromTouch(float x, boolean always) {
        float newValue = xToValue(x);
        // Moves within the same step give an equal value, so onRangeChanged fires only when the
        // snapped value actually changes.
        boolean changed = newValue != value;
        value = newValue;
        invalidate();
        if (listener != null && (changed || always)) {
            listener.onRangeChanged(this, value, value, true);
        }
    }
}

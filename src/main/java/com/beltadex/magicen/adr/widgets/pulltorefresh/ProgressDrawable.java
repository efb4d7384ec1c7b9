package com.beltadex.magicen.adr.widgets.pulltorefresh;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.animation.LinearInterpolator;

/**
 * Twelve spokes around the centre, fading from the leading one; while running the spokes step
 * round one position (30°) at a time, one turn per second. Has no intrinsic size, so it fills the
 * bounds it is given.
 */
public class ProgressDrawable extends Drawable implements Animatable, ValueAnimator.AnimatorUpdateListener {

    private static final int SPOKES = 12;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF spoke = new RectF();
    private final ValueAnimator animator;
    private int color = 0xffaaaaaa;
    private int alpha = 255;
    /** Index of the leading spoke, 0..11. */
    private int step;

    public ProgressDrawable() {
        paint.setStyle(Paint.Style.FILL);
        animator = ValueAnimator.ofInt(0, SPOKES);
        animator.setDuration(1000);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.addUpdateListener(this);
    }

    public void setColor(@ColorInt int color) {
        this.color = color;
        invalidateSelf();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        int value = (Integer) animation.getAnimatedValue() % SPOKES;
        if (value != step) {
            step = value;
            invalidateSelf();
        }
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect bounds = getBounds();
        float size = Math.min(bounds.width(), bounds.height());
        if (size <= 0) {
            return;
        }
        float cx = bounds.exactCenterX();
        float cy = bounds.exactCenterY();
        float radius = size / 2;
        float half = Math.max(1f, size / 16);
        // One spoke pointing up, from half the radius to the edge; the canvas turns for the others.
        spoke.set(cx - half, cy - radius, cx + half, cy - radius / 2);
        int save = canvas.save();
        canvas.rotate(step * (360f / SPOKES), cx, cy);
        for (int i = 0; i < SPOKES; i++) {
            // The leading spoke is opaque, the one behind it the faintest.
            int spokeAlpha = 255 - (SPOKES - 1 - i) * 255 / (SPOKES + 2);
            paint.setColor(color);
            paint.setAlpha(spokeAlpha * alpha / 255 * Color.alpha(color) / 255);
            canvas.drawRoundRect(spoke, half, half, paint);
            canvas.rotate(360f / SPOKES, cx, cy);
        }
        canvas.restoreToCount(save);
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void start() {
        if (!animator.isRunning()) {
            animator.start();
        }
    }

    @Override
    public void stop() {
        if (animator.isRunning()) {
            animator.cancel();
        }
    }

    @Override
    public boolean isRunning() {
        return animator.isRunning();
    }
}

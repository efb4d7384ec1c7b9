/*
 * Draws the recording wave on a transparent surface: startAnim sets the animating flag and calls
 * resume, stopAnim clears it and calls stopRendering. While animating, drawFrame draws three sine
 * curves whose phase shifts with frameTime, read as milliseconds; otherwise drawContent clears the
 * surface and draws one flat line.
 */
package com.beltadex.magicen.adr.widgets.wlv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

/**
 * 录音时的声波动画：几条相位不同的正弦线，两端收拢，振幅随时间起伏。
 * startAnim()开始，stopAnim()停止；背景透明。
 */
public class WaveLineView extends RenderView {

    private static final int LINE_COLOR = 0xFFFF8A00;
    /**
     * 每条线的相位偏移、振幅比例与透明度
     */
    private static final float[] PHASES = {0f, 0.8f, 1.6f};
    /**
     * The three arrays are indexed together by line number, so they must keep the same length as
     * PHASES, which sets the loop count.
     */
    private static final float[] SCALES = {1f, 0.6f, 0.35f};
    private static final int[] ALPHAS = {255, 150, 90};

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final float density;
    /**
     * 在渲染线程读取
     */
    private volatile boolean animating;

    public WaveLineView(Context context) {
        this(context, null);
    }

    public WaveLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = getResources().getDisplayMetrics().density;
        // 透明的Surface叠在窗口之上，透出列表项的背景
        setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setColor(LINE_COLOR);
    }

    /**
     * 开始声波动画
     */
    public void startAnim() {
        animating = true;
        resume();
    }

    /**
     * 停止声波动画
     */
    public void stopAnim() {
        animating = false;
        stopRendering();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        super.surfaceCreated(holder);
        // 控件从不可见变为可见时Surface才创建，startAnim往往早于此刻，这里补上启动
        if (animating) {
            resume();
        }
    }

    @Override
    protected void drawContent(Canvas canvas) {
        // Clears to fully transparent pixels, since CLEAR mode ignores the colour and the surface
        // is translucent.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        if (!animating) {
            // 静止时一条平线
            float y = getHeight() / 2f;
            linePaint.setAlpha(255);
            linePaint.setStrokeWidth(1.5f * density);
            canvas.drawLine(0, y, getWidth(), y, linePaint);
        }
    }

    @Override
    protected void drawFrame(Canvas canvas, long frameTime) {
        if (!animating) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        float centerY = height / 2f;
        float seconds = frameTime / 1000f;
        // 模拟说话时音量的起伏
        float volume = 0.55f + 0.3f * (float) Math.sin(seconds * 3.1f) + 0.15f * (float) Math.sin(seconds * 7.3f);
        // A 2dp margin keeps the crest inside the view at full volume.
        float maxAmplitude = (height / 2f - 2 * density) * volume;
        float halfWidth = width / 2f;
        // Sample every 2dp, but never closer than 2px.
        float stepX = Math.max(2f, 2 * density);
        for (int line = 0; line < PHASES.length; line++) {
            path.reset();
            float phase = seconds * 6f + PHASES[line];
            for (float x = 0; x <= width; x += stepX) {
                float k = (x - halfWidth) / halfWidth * 2f;   // -2..2
                // Tapers the curve toward the ends: k = 0 gives 1, k = ±1 gives 0.8, and k = ±2
                // gives 4 / 20 = 0.2.
                float attenuation = 4f / (4f + k * k * k * k); // 两端收拢
                float y = centerY + maxAmplitude * SCALES[line] * attenuation
                        * (float) Math.sin(x / width * 2f * Math.PI * 2f - phase);
                if (x == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            linePaint.setAlpha(ALPHAS[line]);
            // The main line is thicker than the two fainter ones.
            linePaint.setStrokeWidth((line == 0 ? 2f : 1.2f) * density);
            canvas.drawPath(path, linePaint);
        }
    }
}

/*
 * Draws animated content on a SurfaceView from a background thread that draws a locked frame about
 * every 16 ms. Each frame runs drawContent first, and then, if resume has turned on per-frame
 * drawing, either every DrawCallback or drawFrame. A new RenderThread is created each time the
 * surface is created, but it starts only when startRendering runs, through resume or a window
 * focus change. stopRendering stops drawing without ending the thread, while surfaceDestroyed
 * marks the thread finished so its loop exits. Drawing and teardown are serialized on one static
 * lock.
 */
package com.beltadex.magicen.adr.widgets.wlv;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 基于SurfaceView的渲染视图，由后台线程约每16毫秒绘制一帧
 */
public abstract class RenderView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Static, so it is shared by the threads of every RenderView instance, and their frames are
     * drawn one at a time.
     */
    private static final Object lock = new Object();

    /**
     * Fetched once per surface creation. When it is null, dispatchFrame falls back to drawFrame.
     */
    private List<DrawCallback> drawCallbacks;
    private RenderThread renderThread;
    /**
     * Set by resume and cleared by stopRendering. The render thread reads it each frame to decide
     * whether dispatchFrame runs after drawContent.
     */
    private boolean shouldRender = false;

    public RenderView(Context context) {
        this(context, null);
    }

    public RenderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RenderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        getHolder().addCallback(this);
    }

    private void dispatchFrame(Canvas canvas, long frameTime) {
        if (drawCallbacks != null) {
            // The size is read once, and each callback gets the same canvas and frame time, in
            // list order.
            int size = drawCallbacks.size();
            for (int i = 0; i < size; i++) {
                drawCallbacks.get(i).onFrame(canvas, frameTime);
            }
        } else {
            drawFrame(canvas, frameTime);
        }
    }

    private void startRendering() {
        // No thread exists before surfaceCreated, so calls made earlier do nothing. A thread that
        // is already rendering is left alone.
        if (renderThread == null || renderThread.rendering) {
            return;
        }

        renderThread.setRendering(true);
        try {
            // Only a thread that has never been started is started. One started earlier, for
            // example before a stopRendering call, just resumes drawing because its loop is still
            // running.
            if (renderThread.getState() == Thread.State.NEW) {
                renderThread.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止渲染
     */
    public void stopRendering() {
        shouldRender = false;
        if (renderThread == null || !renderThread.rendering) {
            return;
        }

        renderThread.setRendering(false);
        // The interrupt cuts the thread's sleep short. The thread catches it, prints the trace and
        // keeps looping until finished is set.
        renderThread.interrupt();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // Either branch ends in startRendering, so losing focus never stops drawing. Only
        // stopRendering and surfaceDestroyed do.
        boolean shouldRendering = hasWindowFocus && shouldRender;
        if (shouldRendering) {
            resume();
        } else {
            startRendering();
        }
    }

    /**
     * 开启逐帧绘制并启动渲染
     */
    public void resume() {
        shouldRender = true;
        startRendering();
    }

    /**
     * @return 接收每一帧更新的回调列表；返回null时改用drawFrame绘制，返回空列表会抛出IllegalStateException
     */
    protected List<DrawCallback> getDrawCallbacks() {
        return null;
    }

    /**
     * 每一帧都会调用，用于绘制基本内容
     *
     * @param canvas 画布
     */
    protected abstract void drawContent(Canvas canvas);

    /**
     * 子类实现的逐帧绘制，仅在resume()之后且没有回调列表时调用
     *
     * @param canvas    画布
     * @param frameTime 自渲染线程开始运行以来经过的毫秒数
     */
    protected abstract void drawFrame(Canvas canvas, long frameTime);

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        drawCallbacks = getDrawCallbacks();

        // Runs on every surface creation, so this check also applies each time the surface is
        // recreated.
        if (drawCallbacks != null && drawCallbacks.isEmpty()) {
            throw new IllegalStateException();
        }

        // The new thread is not started here. It replaces the previous thread, which
        // surfaceDestroyed has already marked finished.
        renderThread = new RenderThread(this);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The flags are changed under the lock, so they change between frames and never while a
        // canvas is locked. The loop exits after its current sleep.
        synchronized (lock) {
            renderThread.setRendering(false);
            renderThread.finished = true;
        }
    }

    public interface DrawCallback {
        void onFrame(Canvas canvas, long frameTime);
    }

    private static class RenderThread extends Thread {
        private WeakReference<RenderView> view;

        private boolean rendering = false;
        private boolean finished = false;
        private boolean paused = false;

        public RenderThread(RenderView view) {
            super("RenderThread");

            this.view = new WeakReference<>(view);
        }

        private SurfaceHolder getSurfaceHolder() {
            if (getRenderView() == null) {
                return null;
            }

            return getRenderView().getHolder();
        }

        @Override
        public void run() {
            // Frame times are measured from here. If the thread starts at 1000 ms wall-clock time
            // and a frame is drawn at 1480 ms, frameTime is 480.
            long startTime = System.currentTimeMillis();

            while (!finished) {
                synchronized (lock) {
                    while (paused) {
                        try {
                            lock.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    if (rendering) {
                        // If the view has been garbage collected through the weak reference,
                        // drawing stops, but the loop keeps running until finished is set.
                        if (getSurfaceHolder() == null || getRenderView() == null) {
                            rendering = false;
                        } else {
                            Canvas canvas = getSurfaceHolder().lockCanvas();
                            // lockCanvas can return null when the surface is not ready. That frame
                            // is then skipped without posting.
                            if (canvas != null) {
                                getRenderView().drawContent(canvas);
                                if (getRenderView().shouldRender) {
                                    getRenderView().dispatchFrame(canvas, System.currentTimeMillis() - startTime);
                                }

                                getSurfaceHolder().unlockCanvasAndPost(canvas);
                            }
                        }
                    }
                }

                // Sleeping outside the lock lets the UI thread take it between frames. Because
                // draw time adds to the 16 ms, the real rate is at most about 62 frames per
                // second.
                try {
                    // 维持每秒60帧更新的步伐
                    Thread.sleep(16);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        private RenderView getRenderView() {
            return view.get();
        }

        public void setRendering(boolean rendering) {
            this.rendering = rendering;
        }
    }
}

/*
 * Draws three filled circles of one colour, two small and one large, that either follow a pull
 * gesture or loop across the view as a loading animation. The Ball objects are created on the
 * first draw from the padded size and are then changed in place. setPullProgress spreads the two
 * small balls out from the centre while the user drags. While the repeating animator runs, its
 * update listener rewrites every ball's x and radius on each frame and asks for a redraw.
 * startAnimator and stopAnimator bracket that loop, and stopping also returns the balls to the
 * layout chosen by setOriginState.
 */
package com.beltadex.magicen.adr.widgets.loadingview;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class BallsLoadingView extends View{

    private int defaultWidth;
    private int defaultHeight;
    private int smallRadius;
    private int bigRadius;
    private Paint paint;
    private int viewWidth;
    private int viewHeight;

    /**
     * Half the content width minus a small radius, so a small ball moved by twice this from x =
     * smallRadius ends at the far edge; a width of 120 with smallRadius 10 gives 50.
     */
    private int travelDistance;

    private Animator animator;
    /**
     * Order matters: indices 0 and 1 are the small balls and index 2 is the big one, and
     * updateBall, setPullProgress and resetBallPositions look them up by index; the big ball is
     * last so it is painted over the others.
     */
    private List<Ball> balls = new ArrayList<>();

    private int originState = 0; // 0 小球聚在中心 1 小球展开

    public BallsLoadingView(Context context) {
        super(context);
        init();
    }

    public BallsLoadingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    public BallsLoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    class Ball {
        int x, y;
        int radius;
        int color;

        public Ball(int x, int y, int radius, int color) {
            this.x = x;
            this.y = y;
            this.radius = radius;
            this.color = color;
        }
    }

    private void init(){
        Resources resources = getResources();
        float mDensity = resources.getDisplayMetrics().density;
        // Sizes are given in dp and turned into pixels; at density 2 the radii become 14 and 10 px
        // and the default size 120 by 80 px.
        bigRadius = (int) (7 * mDensity);
        smallRadius = (int) (5 * mDensity);
        defaultWidth = (int) (60 * mDensity);
        defaultHeight = (int) (40 * mDensity);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);

        // The animator is built once here and reused by every later start and stop.
        createAnimator();
    }

    private void createAnimator(){
        // One pass from 0 to 1 per second at a constant rate, restarted forever; each frame
        // re-derives every ball from the fraction, so nothing carries over between frames except
        // the x of a shrinking ball.
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1.0f);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                for (Ball ball : balls) {
                    // The list position picks the ball's phase offset in updateBall.
                    int i = balls.indexOf(ball);
                    updateBall(ball, i, animation.getAnimatedFraction());
                }
                // postInvalidate queues a redraw for the next frame, which then paints the
                // positions just written.
                postInvalidate();
            }
        });
        this.animator = animator;
    }

    /**
     * 初始化小球的位置
     */
    private void initBalls(){

        // Balls are made only once and later calls only reposition them; all of them start stacked
        // at the centre.
        if (balls.isEmpty()) {

            // 绿色
            int centerX = viewWidth /2;
            int centerY = viewHeight /2;

            travelDistance = centerX - smallRadius;

            Ball smallBall1 = new Ball(centerX, centerY, smallRadius, Color.parseColor("#1FD69D"));
            Ball bigBall = new Ball(centerX, centerY, bigRadius, Color.parseColor("#1FD69D"));
            Ball smallBall2 = new Ball(centerX, centerY, smallRadius, Color.parseColor("#1FD69D"));

            balls.add(0, smallBall1);
            balls.add(1, smallBall2);
            balls.add(2, bigBall);
        }

        //// 先在布局中显示
        if (originState == 0) {
            // Collapsed layout: every ball goes to the centre, index 2 with the big radius and the
            // others small; the other state uses the spread layout of resetBallPositions.
            int centerX = viewWidth /2;
            int centerY = viewHeight /2;

            for (int i=0;i<balls.size();i++){
                Ball ball = balls.get(i);
                ball.x = centerX;
                ball.y = centerY;

                if (i==2) {
                    ball.radius = bigRadius;
                } else {
                    ball.radius = smallRadius;
                }
            }
        } else {
            resetBallPositions();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Leaving the window ends the endless animator so it stops driving redraws.
        stopAnimator();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The size is known only after measuring, so the balls are laid out on the first draw;
        // updateSize removes the padding and the loop below adds it back.
        if (balls.isEmpty()) {
            updateSize(getMeasuredWidth(), getMeasuredHeight());
            initBalls();
        }
        for (Ball ball : balls) {
            paint.setColor(ball.color);
            canvas.drawCircle(
                    ball.x + getPaddingLeft(),
                    ball.y + getPaddingTop(),
                    ball.radius,
                    paint);
        }
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        // A wrap-content side takes the default size: an AT_MOST width with an EXACTLY height
        // keeps the given height and uses the 60 dp width; any pairing not listed, UNSPECIFIED
        // included, falls back to both defaults.
        if (widthSpecMode == MeasureSpec.AT_MOST && heightSpecMode == MeasureSpec.EXACTLY) {
            setMeasuredDimension(defaultWidth, heightSpecSize);
        } else if (widthSpecMode == MeasureSpec.EXACTLY && heightSpecMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(widthSpecSize, defaultHeight);
        } else if (widthSpecMode == MeasureSpec.EXACTLY && heightSpecMode == MeasureSpec.EXACTLY) {
            setMeasuredDimension(widthSpecSize, heightSpecSize);
        } else {
            setMeasuredDimension(defaultWidth, defaultHeight);
        }
    }

    /**
     * Shifts the shared fraction by a per-ball phase (ball 0 by +1/6, ball 1 by +5/6, ball 2 by
     * +1/2, wrapping past 1) and then picks a stage: grow at the left edge for the first sixth,
     * travel for the middle two thirds, shrink for the last sixth. At fraction 0, ball 0 lands on
     * 1/6 and is fully grown at x = smallRadius, ball 2 lands on 1/2 and is halfway through its
     * travel at the centre with the big radius, and ball 1 lands on 5/6 and starts shrinking where
     * its travel ended.
     */
    private void updateBall(Ball ball, int index, float fraction) {
        switch (index) {
            case 0:
                if (fraction < 5f/6) {
                    fraction += 1f/6;
                } else {
                    fraction -= 5f/6;
                }
                break;
            case 1:
                if (fraction < 1f/6) {
                    fraction += 5f/6;
                } else {
                    fraction -= 1f/6;
                }
                break;
            case 2:
                if (fraction < 0.5f) {
                    fraction += 0.5f;
                } else {
                    fraction -= 0.5f;
                }
                break;
        }
        if (fraction <= 1f/6) {
            float subFraction = fraction * 6f;
            scaleBall(ball, subFraction);
        } else if (fraction >= 5f/6) {
            float subFraction = (fraction - 5f/6) * 6 ;
            shrinkBall(ball, subFraction);
        } else {
            // Rescales the middle 4/6 to the range 0 to 1; a fraction of 0.5 gives (0.5 - 1/6) *
            // 1.5 = 0.5.
            float subFraction = (fraction - 1f/6) * 3f/2;
            moveBall(ball, subFraction);
        }
    }

    /**
     * The radius rises linearly from small to big by the midpoint and falls back by the end, while
     * x runs from smallRadius to smallRadius + 2 * travelDistance; with smallRadius 10, bigRadius
     * 14 and travelDistance 50, a fraction of 0.5 gives x 60 and radius 14.
     */
    private void moveBall(Ball ball, float fraction) {
        int deltaRadius = bigRadius - smallRadius;
        if (fraction < 0.5) {
            ball.radius = (int) (smallRadius + deltaRadius * fraction * 2);
        } else {
            ball.radius = (int) (bigRadius - deltaRadius * (fraction - 0.5) * 2);
        }
        ball.x = (int) (smallRadius + travelDistance * 2 * fraction);
    }


    /**
     * Grows the radius from 0 and pins the ball to the left starting point.
     */
    private void scaleBall(Ball ball, float fraction) {
        ball.radius = (int) (smallRadius * fraction);
        ball.x = smallRadius;
    }

    /**
     * The radius falls to 0 and x stays where the travel ended.
     */
    private void shrinkBall(Ball ball, float fraction) {
        ball.radius = (int) (smallRadius * (1f - fraction));
    }

    /**
     * Any value other than 0 selects the spread layout; it takes effect at the next initBalls, and
     * while it is set setPullProgress does nothing.
     */
    public void setOriginState(int state) {
        switch (state) {
            case 0:
                originState = 0;
                break;
            default:
                originState = 1;
                break;
        }
    }

    public void startAnimator(){
        // Starts only when idle, so repeated calls do not restart the cycle.
        if (animator != null && !animator.isRunning()) {
            animator.start();
        }
    }

    public void stopAnimator(){
        if (animator != null && animator.isRunning()) {
            animator.cancel();

            // Cancelling leaves the balls where the last frame put them, so initBalls is run again
            // to restore the origin layout; this happens only if the animator was running.
            initBalls();
        }
    }

    /**
     * Follows a pull: at fraction 0 both small balls sit at the centre, and at 1 ball 0 sits at
     * smallRadius and ball 1 at the centre plus travelDistance. With the centre at 60 and
     * travelDistance 50, a fraction of 0.5 gives x 35 and 85. The call is ignored in the spread
     * state, while animating, above 1, or before the first draw has made the balls.
     */
    public void setPullProgress(float fraction){
        if (originState == 1) return;

        if (animator !=null && animator.isRunning()) return;

        if (fraction > 1) return;

        if (balls.isEmpty()) return;
        //移动小球
        Ball smallBall1 = balls.get(0);
        smallBall1.x = (int) (smallRadius + travelDistance * (1 * 1-fraction));
        Ball smallBall2 = balls.get(1);
        smallBall2.x = (int) ((viewWidth / 2) + travelDistance * fraction);

        postInvalidate();
    }

    private void updateSize(int w, int h) {
        // Content size without padding; ball coordinates are kept in this space.
        viewWidth = w - getPaddingLeft() - getPaddingRight();
        viewHeight = h - getPaddingTop() - getPaddingBottom();
    }

    /**
     * Spread layout: small ball 0 touches the left edge, the big ball is centred and small ball 1
     * touches the right edge; it reads indices 0 to 2, so the balls must already exist.
     */
    public void resetBallPositions() {
        Ball smallBall = balls.get(0);
        smallBall.x = smallRadius;
        smallBall.radius = smallRadius;

        Ball bigBall = balls.get(2);
        bigBall.x = viewWidth / 2;
        bigBall.radius = bigRadius;

        Ball smallBall2 = balls.get(1);
        smallBall2.x = viewWidth - smallRadius;
        smallBall2.radius = smallRadius;
    }
}

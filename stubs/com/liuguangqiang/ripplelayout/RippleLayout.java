// Stand-in for the RippleLayout library (com.liuguangqiang.ripplelayout): reveals its content in a
// circle growing from a screen point, hides it again by shrinking the circle, and tells its
// listener when it is open and when it is closed.
package com.liuguangqiang.ripplelayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class RippleLayout extends FrameLayout {

    private static final long DURATION = 400;

    private final Path clipPath = new Path();
    private OnStateChangedListener onStateChangedListener;
    private Point point;
    private float centerX;
    private float centerY;
    private float maxRadius;
    /**
     * Radius of the visible circle; below zero the content is shown whole.
     */
    private float radius = -1;
    private boolean animationEnd;

    public RippleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void setOnStateChangedListener(OnStateChangedListener onStateChangedListener) {
        this.onStateChangedListener = onStateChangedListener;
    }

    /**
     * Reveals the content from the given point in screen coordinates.
     */
    public void start(Point point) {
        this.point = point;
        int[] location = new int[2];
        getLocationOnScreen(location);
        centerX = point.x - location[0];
        centerY = point.y - location[1];
        float dx = Math.max(centerX, getWidth() - centerX);
        float dy = Math.max(centerY, getHeight() - centerY);
        maxRadius = (float) Math.hypot(dx, dy);
        animationEnd = false;
        animateRadius(0, maxRadius, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                radius = -1;
                invalidate();
                animationEnd = true;
                if (onStateChangedListener != null) {
                    onStateChangedListener.onOpened();
                }
            }
        });
    }

    /**
     * Hides the content towards the start point, then the view is gone.
     */
    public void back() {
        animationEnd = false;
        animateRadius(maxRadius, 0, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setVisibility(GONE);
                if (onStateChangedListener != null) {
                    onStateChangedListener.onClosed();
                }
            }
        });
    }

    public boolean canBack() {
        return point != null;
    }

    public boolean isAnimationEnd() {
        return animationEnd;
    }

    private void animateRadius(float from, float to, Animator.AnimatorListener listener) {
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                radius = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(listener);
        radius = from;
        animator.start();
    }

    @Override
    public void draw(Canvas canvas) {
        if (radius < 0) {
            super.draw(canvas);
            return;
        }
        clipPath.reset();
        clipPath.addCircle(centerX, centerY, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clipPath);
        super.draw(canvas);
        canvas.restore();
    }

    public interface OnStateChangedListener {
        void onOpened();

        void onClosed();
    }
}
